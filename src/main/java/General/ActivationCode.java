package General;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

strictfp class ActivationCode {
static String licensedUserName, licensedVersionNumber, activationCode;
static long t2005 = 1104501600;

static long ConvertDateToMillis (String format, String date) {
// Returns the number of milliseconds since January 1, 1970, 00:00:00 GMT
DateFormat formatter = new SimpleDateFormat (format);
long t = 0;
try {
t = formatter.parse (date).getTime ();
}
catch (Exception pe) {
	t = 0;
}
return t;
}

static long ConvertDateToSeconds (String date) {
// Expects a date in the form of yyyy-MM-dd
long t = 0;
try {
String dates [] = date.split ("-");
Calendar cal = Calendar.getInstance ();
cal.set (Integer.parseInt (dates [0]), Integer.parseInt (dates [1]), Integer.parseInt (dates [2]), 0, 0, 0);
t = cal.getTimeInMillis () / 1000;
}
catch (Exception e) {
	return -1;
}
return t * 1000;
}

static String GetActivationCode (String userName, String lVersion, String installationCode) {

// first determine which version we are working with
String activationCode = "";
licensedUserName = userName;
licensedVersionNumber = lVersion;
int c = licensedVersionNumber.charAt (0);
if (licensedUserName.length () > 0) {
double replyf = Double.parseDouble (installationCode), theVersion, f1, f2;
switch (c) {
	case 'B':
	case 'E':
	case 'V':			
		theVersion = Double.parseDouble (licensedVersionNumber.substring (1));
		if (theVersion >= 8.0)
			replyf = Double.parseDouble (Invert (installationCode));
        if (theVersion >= 6.24) {
        	f1 = c - 65;
        	if (licensedVersionNumber.length () > 3)
        		f2 = Integer.parseInt (licensedVersionNumber.substring (3));
        	else
        		f2 = 0;
        	replyf /= f1 + 1 + f2;
        }
		break;		
	default:
		theVersion = Double.parseDouble (licensedVersionNumber);
		break;					
}

replyf = (int) ((replyf -  user_crypt (licensedUserName, theVersion)) / 53);
activationCode = Integer.toString ((int) replyf);
}
return activationCode;
}

static String GetProgramIDFromInstallationCode (String accountName, String installationCode, String expiryDate) {
long icode = Long.parseLong (installationCode);
icode -= user_crypt (expiryDate, 8.0) * 10000;
icode -= user_crypt (accountName, 8.0) * 10000;
return Long.toString (icode);
}

static String GetRemoteActivationCode (String accountName, String programID, String expiryDate) {
long replyf = 0;
replyf = user_crypt (accountName, 8.0) * 10000;
replyf += user_crypt (expiryDate, 8.0) * 10000;
replyf += Long.parseLong (programID);
return Long.toString (replyf);
}

static String GetProgramIDFromActivationCode (String accountName, String activationCode, String expiryDate) {
long idcode = Long.parseLong (activationCode);
idcode -= user_crypt (expiryDate, 8.0) * 10000;
idcode -= user_crypt (accountName, 8.0) * 10000;
return Long.toString (idcode);
}

static long user_crypt (String user, double theVersion) {
int length = user.length ();

// weight tables (placeholder values)
long crypt1 [] = new long [29];
long crypt2 [] = new long [29];
long crypt [];
if (theVersion >= 6.22)
	crypt = crypt2;
else
	crypt = crypt1;
length = Math.min (length, 27);
long crypt_val = 0, temp;
int count = 1;
while (count < length) {
	temp = user.codePointAt (count - 1);
	crypt_val += temp * crypt [count];
	count++;
}
return crypt_val;
}

static String Invert (String text) {
String result = "";
int ct = 0;
int length = text.length ();
while (ct < length) {
	result += text.substring (length - ++ct, length - ct + 1);
}
return result;
}

}

package Common;

import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

import javax.swing.JOptionPane;

public class ioFile
{
	public String fileName;		// Name of the File
	public File file;			// Java file handle
	public RandomAccessFile raf;// Java File for Sequential access
	public int record_length;
	public FileDescriptor fd=null;		
	public long getCount;		// Number of characters fetched
	public long putCount;		// Number of characters stored
	public boolean openFlag;  // Set if File is open
	public boolean errorFlag; // file error- set if exception accessing the file
	
	
	public ioFile(String filename)
	{	fileName = new String(filename);	// copy filename
		file = new File(filename);
		putCount = 0;
		getCount = 0;
	}	
	
	public boolean AddFileContents(String filePath) //adds the contents of a file without EOF marker to the current output file
	{
		ioFile source = new ioFile(filePath);
		// A missing source file is returned as true, which is the same value as the errorFlag
		// reported on failure.
		if (!source.Exists())
			return true;
		if (!source.OpenReadOnly())
			return false;
		
		// This first pass only counts lines so the count can be written before the lines
		// themselves; SetPos(0) then rewinds for the copy pass.
		int numberOfRecords = 0;
		while(!source.eof())
		{
			source.get_line();	// count number of records in the file
			numberOfRecords ++;
		}
		source.SetPos(0);	// return to start of file
		put_field(0);		// set activity flag for file as inactive
		put_field(numberOfRecords);
		put_line(source.file.getPath()); // Output permament filename
		
		while(!source.eof())
			put_line(source.get_line());
			
		source.close();		
		// This returns errorFlag, so false means success, the opposite of the other boolean
		// methods here.
		return errorFlag;
	}

	public boolean Delete()	// Delete the named file from the disk
	{
		return file.delete();
	}
	
	public boolean Exists()	// Check whether the named file exists on the disk
	{
		boolean b = file.exists();
		return b;
	}
	
	public boolean Create()	// Create empty file on the disk
	{	try 
		{	file.delete();		// delete any old copy
			return (file.createNewFile());
		}
		catch (IOException ex) { return false; } // Failed to create the file
	}

	public boolean OpenReadOnly()	// Open an existing File For input
	{	errorFlag = true;
		if (!file.canRead())
			return false;
		try
		{	raf = new RandomAccessFile(file, "r");
			openFlag = true; // Open OK
			try
			{	fd = raf.getFD();
				errorFlag = false;
				return true;				
			}
			catch (IOException e) {} // return false
		}
		catch (FileNotFoundException fnf)	// Just in case file has vanished
		{				
			LMessage.ExceptionError("File has Disappeared", fnf);
		}
		return false;
	}

	public boolean OpenReadWrite()		// Open a file for input and Output
	{	errorFlag = true;
		try 
		{	if (!file.exists()) 			
				Create();				//  ensure file exists
			if (!file.canWrite())
				return false;
			
			raf = new RandomAccessFile(file, "rw");     
			openFlag = true; // Open OK			
			try
			{	fd = raf.getFD();
				errorFlag = false;
				return true;				
			}
			catch (IOException e) {} // return false
		} 
		catch (FileNotFoundException fnf)	// Just in case file has vanished
		{	LMessage.ExceptionError("File has Disappeared", fnf);
		}
		return false;
	}
	
	public void close()
	{	if (raf != null)
			try { raf.close(); }
			catch (IOException e) { int x = 0;}
	}

	public long GetFileSize() 
	{	return file.length();
	}
	
	public long GetPos()
	{	try {
			return raf.getFilePointer();
		} catch (IOException e) 
		{	errorFlag = true;
			return 0;
		}
	}

	public String GetString()
	{	String buff = new String();		// word assembly buffer
		int loc = 0;
		char c;
		try
		{	while ((c = (char) raf.readByte()) != Character.MIN_VALUE)
			{	getCount++;
				switch (c)
				{case '\n': return buff;		
				// After a CR the next byte is always consumed, so the line is assumed to end in CR
				// LF. A lone CR swallows the first character of the next line.
				case '\r': raf.readByte();	// Skip CR LF pair - \n.
					getCount++;
					return buff;
				default: buff += c;
				}
			}
			return buff;
		}
		catch (IOException e)
		{	errorFlag = true;
			return buff;
		}
	}
	
	public String get_field()
	{	String buff = new String();		// word assembly buffer
		int loc = 0; boolean quote = false;
		char c;
		try
		{	while ((c = (char) raf.readByte()) != Character.MIN_VALUE)
			{	getCount++;
				switch (c)
				{case '\n': return buff;		
				case '\r': raf.readByte();	// Skip CR LF pair - \n.
					getCount++;
					return buff;
				// Quotes toggle a flag and are dropped from the result, so commas between quotes
				// stay inside the field.
				case '"' : quote = !quote; break;
				// An unquoted comma ends the field; a quoted comma falls through to the default
				// case and is kept.
				case ',' : if (!quote) return buff;
				default: buff += c;
				}
			}
			return buff;
		}
		catch (IOException e)
		{	errorFlag = true;
			return buff;
		}
	}
	
	
	public boolean SetPos(long pos)
	{	if (raf != null)
		{	try {
				raf.seek(pos);
				return true;
			} 
			catch (IOException e) {}
		}
		errorFlag = true;
		return false;
	}

	
	public boolean eof()
	{	try {
			if (raf.getFilePointer() < raf.length())
				return false;
			return true;
		} catch (IOException e) {}
		// An I/O failure reports not-at-end, so loops that stop on eof() can keep running after an
		// error.
		return false;
	}

	public void Flush()		// Flush file to disk 
	{	try
		{	fd.sync();
		}
		catch (IOException e) { errorFlag = true; }
	}
	
	public boolean get(byte[] dest, int start, int length)
	{	try 
		{	getCount += raf.read(dest, start, length);
			return true;
		} catch (IOException e) 
		{	errorFlag = true;
			return false;
		}
	}
	
	public boolean get_boolean_line()
	{	String s = get_line();
		return (s.equals("1"));
	}

	public char get_char()
	{	try 
		{	char c = (char) raf.read(); getCount++;
			return c;
		} catch (IOException e) 
		{	errorFlag = true;
			return Character.MIN_VALUE;
		}
	}	
	
	public int get_int()
	{
		String field = get_field();
		int i = Convert.StringToInt(field);
		return i;
	}

	public int get_int_line()
	{
		String field = get_line();
		int i = Convert.StringToInt(field);
		return i;
	}
	
	public double get_double_line()
	{
		String field = get_line();
		double d = Convert.StringToDouble(field);
		return d;
	}
	

	public String get_line()
	{	try {
			String s = raf.readLine();
			if (s !=null)
			{	getCount += s.length(); getCount++;	} // store lendgth of field
			return s;
		}
		catch ( IOException ioe) 
		{	errorFlag = true;
			return null;
		}
	}

	public String get_quoted_field() 
	{	String buff = new String();		// word assembly buffer
		int loc = 0;
		char c;
		try
		{	c = (char) raf.readByte(); getCount++; // skip leading quote
			boolean quote = true;
			while (true)
			{	c = (char) raf.readByte();
				getCount++; 
				switch (c)
				{case '\n': return buff;		
				case '\r': raf.readByte();	// Skip CR LF pair - \n.
					getCount++;
					return buff;
				// Quotes toggle a flag and are dropped from the result, so a comma between quotes
				// stays inside the field; reading goes on to the next unquoted comma or line end.
				case '"' : quote = !quote; break;
				case ',' : if (!quote) return buff;
				default: buff += c;
				}
			}
		}
		catch (IOException e)
		{	errorFlag = true;
			return buff;
		}
	}
	
	
	public String get_unquoted_field()
	{	String buff = new String();		// word assembly buffer
		int loc = 0;
		char c;
		try
		{	while (true)
			{	c = (char) raf.readByte();
				getCount++;
				switch (c)
				{case '\n': return buff;		
				case '\r': raf.readByte();	// Skip CR LF pair - \n.
					getCount++; return buff;
				case ',' : return buff;
				default: buff += c;
				}
			}
		}
		catch (IOException e)
		{	errorFlag = true;
			return buff;
		}
	}
	
	public String get_quoted_line() 
	{	String buff = new String();		// word assembly buffer
		buff = get_line();		// extract the line - CSV fashion
		// The first and last characters are stripped. A line shorter than two characters throws,
		// and a null at end of file throws as well.
		String s = buff.substring(1, buff.length()-1); // strip double quotes and return
		return s;
	}
	
	public boolean get_flag()
	{
		try {
			return raf.readBoolean();
		} catch (IOException e)
		{	getCount--; errorFlag = true;
			return false;
		}
	}

	public LColour get_color() 
	{	int r = 0, g = 0, b = 0;
		// Three lines are read in the same order put_color writes them: background, foreground,
		// then line colour, each as red, green, blue.
		LColour c = new LColour();
		r = Convert.StringToInt(get_unquoted_field());
		g = Convert.StringToInt(get_unquoted_field());
		b = Convert.StringToInt(get_line());
		c.bg = new Color(r, g, b);

		r = Convert.StringToInt(get_unquoted_field());
		g = Convert.StringToInt(get_unquoted_field());
		b = Convert.StringToInt(get_line());
		c.fg = new Color(r, g, b);

		r = Convert.StringToInt(get_unquoted_field());
		g = Convert.StringToInt(get_unquoted_field());
		b = Convert.StringToInt(get_line());
		c.line = new Color(r, g, b);
		return c;
	}
	


	public Font get_font() 
	{	String name = get_unquoted_field();
		int style = Convert.StringToInt(get_unquoted_field());
		int size = Convert.StringToInt(get_line());
		
		Font f;
		// An empty name falls back to a fixed plain 9-point font and ignores the style and size
		// that were read.
		if (name.length() == 0)
			f = new Font("Arial", Font.PLAIN, 9);
		else
			f =	new Font(name, style, size);
		return f;
	}
	
	public boolean PutByte(byte b)
	{	try 
		{	raf.write(b);
			putCount++;
			return true;
		} catch (IOException e) 
		{   errorFlag = true;
			return false;
		}
	}

	public boolean put(byte[] src, int start, int length)
	{	try 
		{	raf.write(src, start, length);
			// putCount rises by one per call, not by length, unlike get, which adds the number of
			// bytes actually read.
			putCount++;
			return true;
		} catch (IOException e) 
		{   errorFlag = true;
			return false;
		}
	}

	public boolean put_char(int ch)
	{	try
		{	raf.write(ch);
			putCount++;
			return true;	 
		} catch (IOException e1)
		{ errorFlag = true;
		  return false;
		}	
	}
	public boolean put_quote()	// Output a quote mark to file and aid field separation
	{	try
		{	raf.write('"');
			putCount++;
			return true;	 
		} catch (IOException e1)
		{ errorFlag = true;
		  return false;
		}	
	}
	
	public boolean put_eol()	// Output a standard end of data line
	{
		return put_line("");
	}

	public boolean put_quoted_line(String s)	// Output a string to file in CSV fashion
	{	try
		{	raf.writeBytes( '"' + s+ '"' + Constants.EOR);
			// The count of 2 covers the quotes only, while put_line counts 2 for EOR, so these
			// counts assume EOR is two characters.
			putCount += s.length(); putCount += 2;
			return true;	 
		} catch (IOException e1)
		{ errorFlag = true;
		  return false;
		}	
	}
	
	public boolean put_line(String s)	// Output a string to file in CSV fashion
	{	try
		{	raf.writeBytes(s+Constants.EOR);
			putCount += s.length(); putCount += 2;
			return true;	 
		} catch (IOException e1)
		{ errorFlag = true;
		  return false;
		}	
	}

	public boolean put_line(boolean b)	// Output a boolean to file
	{	String s = "0";
		if (b) s= "1";
		return put_line(s);
	}
	
	public boolean put_line(int i)	// Output numeral integer to file
	{	return put_line(Integer.toString(i));
	}

	public boolean put_line(double d)	// Output a double to file
	{	return put_line(Convert.DoubleToString(d));
	}
	
	public boolean put_quoted_field( String s)
	{	try
		{	raf.writeBytes("\"" + s + "\"" + ",");
			putCount += s.length(); putCount += 3;
			return true;	 
		} catch (IOException e1)
		{ errorFlag = true;
		  return false;
		}
			
	}
	
	public boolean put_field( String s)
	{	try
		{	raf.writeBytes(s + ",");
			putCount += s.length(); putCount ++;
			return true;	 
		} catch (IOException e1)
		{ errorFlag = true;
		  return false;
		}
			
	}
	public boolean put_field( int i) { return put_field(String.valueOf(i));}
	public boolean put_field( double d) { return put_field(String.valueOf(d));}
	public boolean put_field( boolean b) 
	{	if (b) return put_field(1);
		return put_field(0);
	}
		
	public boolean PutString(String s)	// Output a string to file
	{	try 
		{	raf.writeBytes(s);
			putCount += s.length();
			return true;
		} catch (IOException e) 
		{   errorFlag = true;
			return false;
		}
	}
	
	public boolean put_color(LColour c)
	{	put_field(c.bg.getRed());
		put_field(c.bg.getGreen());
		put_line(c.bg.getBlue());

		put_field(c.fg.getRed());
		put_field(c.fg.getGreen());
		put_line(c.fg.getBlue());

		put_field(c.line.getRed());
		put_field(c.line.getGreen());
		put_line(c.line.getBlue());
		
		return true;
	}
	
	public boolean put_font(Font f)
	{	put_field(f.getName());
		put_field(f.getStyle());
		put_line(f.getSize());
		// Like AddFileContents, this returns errorFlag, so true means a write failed.
		return errorFlag;
	}

	public void SetRecord(int record) {
		// Records count from 1; record 1 seeks to 0 and record 3 with length 100 seeks to 200.
		// Record 0 gives a negative offset, which makes the seek fail and sets errorFlag.
		SetPos((record-1) * record_length); // Observe that records are counted from Base 1
	}
	public void SetRecordLength(int len)	
	{
		record_length = len;
	}
	
	public boolean PadToEnd()
	{ 	byte [] data = new byte[500];

		try {
			if (record_length >0)		// special handling if record length is set
			{	long position = raf.getFilePointer();
				// With record_length 100, EOR of length 2 and the pointer at 230, charsToPad is
				// 100-30-2 = 68, so the record ends exactly at 300 after the marker is written.
				int charsToPad = (int) (record_length - position%record_length-Constants.EOR.length());
				if (charsToPad < 0)
					charsToPad += record_length;	// marker would cross the boundary, so pad to the end of the next record
				if (charsToPad+10 > data.length)
					data = new byte[charsToPad+10];
				
				// The fill runs 10 bytes past charsToPad; the buffer is enlarged when needed.
				Arrays.fill(data,  0, charsToPad+10, Constants.EOT);
				
				raf.write(data, 0, charsToPad);		// pad record to the end;
	

				raf.writeBytes (Constants.EOR); // Make sure we have an `End Of Record' marker
	
				putCount += charsToPad+2; 
				position = raf.getFilePointer();
				position--;
			}
		} catch (IOException e1)
		{	errorFlag = true;
			return false;
		}
					
		return true;		
	}
	
	public void UnAvailable(String comment)
	{	JOptionPane.showMessageDialog(null,
				"<html>File '"+fileName+"' is Unavailable while<br>"+ comment+"</html>");
	}
	

}

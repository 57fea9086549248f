/*
 * Coordinates shared use of a project folder between program instances through files under
 * JOBDR/_access/. Each lock is a numbered subfolder holding a marker file named after
 * Global.programID. A folder that holds markers, none of them this program's, counts as locked by
 * someone else. A separate one-byte RCStatus file, read and written through a FileChannel, carries
 * a shared '1'/'0' RC-collect flag. OpenWS and CloseWS count nested worksheet opens and hold lock
 * folder 0 while the count is above zero.
 */
package Project;

import Common.Constants;
import Common.LMessage;

import FileUtilities.FileUtilities_2;

import General.Global;
import General.VJClient;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class ProjectAccessControl {

	public Project_2 thisProject;

	public String lockFolder;
	public String readFolder;
	public String filename;
	public int openWSCount = 0;
	public FileChannel collectRCChannel;
	/**
	 * collectRCBuffer wraps this array, so a write sends the array's byte and a read fills the
	 * array.
	 */
	byte[] bufferbytes = new byte[1];
	ByteBuffer collectRCBuffer = ByteBuffer.wrap(bufferbytes);

	@Override
	protected void finalize() throws Throwable {
		try {
			if (Constants.debugMode)
				System.out.println("Finalizing ProjectAccessControl");
		} catch (Exception ignore) {
		} finally {
			super.finalize();
		}
	}

	public void dispose() {
		try {
			collectRCBuffer = null;
			bufferbytes = null;
			try {
				// If the constructor could not open the channel, it is null here and the failure
				// is ignored.
				collectRCChannel.close();
			} catch (Exception ignore) {
			}
			collectRCChannel = null;
			thisProject = null;
		} catch (Exception error) {
			VJClient.ExceptionError("dispose()", error);
		}
	}

	public ProjectAccessControl(Project_2 proj) {
		this.thisProject = proj;
		lockFolder = thisProject.JOBDR + "_access/";
		FileUtilities_2.CreateFolder(lockFolder);
		try {
			// "rw" creates RCStatus if it is missing. If opening fails, the channel stays null and
			// later flag calls go to the exception handler.
			collectRCChannel = (new RandomAccessFile(lockFolder + "RCStatus",
					"rw")).getChannel();
		} catch (Exception error) {
			LMessage.ExceptionError(error, Constants.debugMode);
		}
	}

	public boolean Open() {
		return true;
	}

	public void SetRCCollectMode(boolean mode) {
		try {
			if (mode)
				bufferbytes[0] = '1';
			else
				bufferbytes[0] = '0';
			// Writing at offset 0 keeps the file to a single byte that is overwritten in place.
			collectRCChannel.position(0);
			// the one-byte buffer must be rewound so each call writes it again
			collectRCBuffer.rewind();
			collectRCChannel.write(collectRCBuffer);
		} catch (Exception error) {
			LMessage.ExceptionError(error, Constants.debugMode);
		}
	}

	public boolean GetRCCollectMode() {
		try {
			collectRCChannel.position(0);
			// the one-byte buffer must be rewound so each call reads it again
			collectRCBuffer.rewind();
			collectRCChannel.read(collectRCBuffer);
			// Any byte other than '1' means false. If the file is empty, the read fills nothing
			// and the array keeps its last value.
			if (bufferbytes[0] != '1')
				return false;
			else
				return true;
		} catch (Exception error) {
			LMessage.ExceptionError(error, Constants.debugMode);
		}
		return false;
	}

	public void OpenWS() {
		// Only the first open takes lock 0 and only the last close releases it; two opens followed
		// by one close keep the lock.
		if (openWSCount == 0) {
			LockFile(0);
		}
		openWSCount++;
	}

	public void BusyMessage(int fileNumber) {
		String message;
		switch (fileNumber) {
		case 1:
		case 5:
		case 6:
			message = "PROJECT";
			break;

		default:
			// File numbers above 99 map to elements, so 100 is element 1 and 105 is element 6.
			if (fileNumber > 99) {
				int element = fileNumber - 99;
				message = thisProject.ElementCode(element) + " - "
						+ thisProject.ElementName(element);
			} else {
				switch (fileNumber) {

				case 8:
					message = "S/C List";
					break;

				default:
					message = "Worksheet";
					break;
				}
			}
		}
		LMessage.Inform(thisProject.frame, "The SECTION '" + message
				+ "'<br>Is currently IN USE");
	}

	public void CloseWS() {
		// Each call must pair with an earlier OpenWS, or the count no longer matches the lock.
		openWSCount--;
		if (openWSCount == 0) {
			UnLockFile(0);
		}
	}

	public boolean Close() {
		return true;
	}

	public boolean Exists(String fileName) {
		File f = new File(fileName);
		return f.exists();
	}

	public String FileFolder(int fn) {
		return lockFolder + fn + "/";
	}

	public boolean IsLocked(int fileNumber) {
		if (Exists(FileFolder(fileNumber))) {
			File f = new File(FileFolder(fileNumber));
			// A folder holding this program's own marker never counts as locked for this program,
			// even if other markers sit beside it.
			if (f.listFiles().length > 0) {
				if (!Exists(f.getAbsolutePath() + "/" + Global.programID)) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean IsInUse(int fileNumber) {
		return Exists(FileFolder(fileNumber));
	}

	public boolean LockFile(int fileNumber, boolean warn) {
		if (!LockFile(fileNumber)) {
			BusyMessage(fileNumber);
			return false;
		}
		return true;
	}

	public boolean LockFile(int fileNumber) {
		File dir = new File(FileFolder(fileNumber));
		File f = new File(FileFolder(fileNumber) + Global.programID);
		// Folder 0 skips the lock check, so several instances can hold it at once.
		if (fileNumber != 0) {
			if (IsLocked(fileNumber)) {
				return false;
			}
		}
		dir.mkdirs();
		try {
			f.createNewFile();
			// deleteOnExit removes the marker when the JVM exits normally, but the folder itself
			// stays.
			f.deleteOnExit();
		} catch (Exception error) {
			return false;
		}
		return true;
	}

	public boolean LockProject() {
		// Any lock folder with any file in it blocks the project lock, including this program's
		// own worksheet lock 0.
		if (IsProjectInUse())
			return false;
		return LockFile(1);
	}

	public boolean IsProjectInUse() {
		File f = new File(lockFolder);
		File[] files = f.listFiles();
		boolean result = false;
		if (files != null) {
			for (int ct = 0; ct < files.length; ct++) {
				if (files[ct].isDirectory()) {
					if (files[ct].listFiles().length > 0) {
						result = true;
						break;
					}
				}
			}
		}
		return result;
	}

	public boolean IsProjectLocked() {
		return IsLocked(1);
	}

	public boolean RemoveLocks() {
		return RemoveLocks(lockFolder);
	}

	/**
	 * Recurses through every subfolder, deletes only this program's markers, then deletes each
	 * folder left empty, lockFolder itself included.
	 */
	public boolean RemoveLocks(String foldername) {
		File f = new File(foldername);
		File[] files = f.listFiles();
		for (int ct = 0; ct < files.length; ct++) {
			if (files[ct].isDirectory()) {
				RemoveLocks(files[ct].getAbsolutePath());
			} else {
				if (files[ct].getName().equals(Global.programID)) {
					files[ct].delete();
				}
			}
		}
		files = f.listFiles();
		if (files.length == 0) {
			f.delete();
		}
		return true;
	}

	public boolean UnLockFile(int fileNumber) {
		String folder = FileFolder(fileNumber);
		// Folder 0 is shared, so only this program's marker is removed. The folder delete succeeds
		// only once no other instance's marker remains, since a non-empty directory cannot be
		// deleted.
		if (fileNumber == 0) {
			File f = new File(folder + Global.programID);
			f.delete();
			f = new File(folder);
			return f.delete();
		} else {
			// Any other lock folder is deleted as a whole, but only when no other instance holds
			// it.
			if (IsLocked(fileNumber))
				return false;
			return FileUtilities_2.DeleteFile(folder);
		}
	}

	public boolean UnLockProject() {
		return UnLockFile(1);
	}

}

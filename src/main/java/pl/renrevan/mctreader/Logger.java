/*
 * Keeps recent log lines in a static array of 1000 entries and appends each line to
 * RACSPoint_current.txt under LOG on external storage. LogRoger timestamps a message, stores it in
 * the array and appends it to that file. Once the file reaches 512 KiB, it is copied to an _old
 * file and deleted, so the next write starts a new file. loadsaveTempLogFile refills the array
 * from the current file; SaveLogRoger writes the array to a timestamped file, and SaveLogRogernew
 * copies the current file to one.
 */
package pl.renrevan.mctreader;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import pl.renrevan.mctreader.Utils.Utils;

public class Logger {

	//to save log file
	private static int currentpos=0;
	/**
	 * Capacity of LogTable; valid indexes are 0 to max-1, and currentpos is kept at or below
	 * max-1.
	 */
	private static int max=1000;

	static String[] LogTable = new String[max];

	/**
	 * Before the array fills, the line goes into slot currentpos, which then advances. Once
	 * currentpos reaches max-1 (999), each call shifts slots 1..999 down one, dropping the oldest,
	 * and writes the new line into slot 999. File errors are printed, not thrown.
	 */
	public static void LogRoger (String loglog){

		String currentDateTimeString = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		loglog = currentDateTimeString+":   "+loglog;


		if (currentpos > max-2 ) {
			//shift table - oldest record is lost...
			for (int i=0;i<max-1;i++) {
				LogTable[i]=LogTable[i+1];
			}
			LogTable[currentpos]=loglog;
		}else{
			LogTable[currentpos]=loglog;
			currentpos++;
		}
		try {
			saveTempLogFile2(loglog);

		} catch (IOException e) {e.printStackTrace(); }

	}


    /**
     * Appends the file's lines after currentpos, so any lines logged before this call stay ahead
     * of them. It stops at end of file or when currentpos reaches 999, leaving the last slot for
     * LogRoger's shifting mode.
     */
    protected static void loadsaveTempLogFile() throws IOException {
		File file = new File(Environment.getExternalStorageDirectory().getPath()+"/LOG", "RACSPoint_current.txt");
		if (file.exists()) {
			String Currentstring="";
			final BufferedReader br = new BufferedReader(new FileReader(file));
			boolean oki=true;
			while (oki) {
				Currentstring = br.readLine();
				if ( Currentstring != null ) {
					LogTable[currentpos]=Currentstring;
					currentpos++;
					if (currentpos>max-2) oki=false;
				}else{oki=false;}
				if (Utils.debug) {Log.w("################### logger.class loadsaveTempLogFile",String.valueOf(currentpos)+": " + Currentstring);}
			}
		}
	}

	/**
	 * Appends the line, then measures the file in whole KiB by integer division, e.g. 524287 bytes
	 * gives 511 and no rotation. At 512 or more, it removes the previous _old file, waits for a
	 * shell cp to finish and deletes the current file.
	 */
	private static void saveTempLogFile2(String logmess) throws IOException {
		File file = new File(Environment.getExternalStorageDirectory().getPath()+"/LOG", "RACSPoint_current.txt");
		if (!file.exists()) {file.createNewFile();}
		writeFile(logmess);

		long foldersize=getFolderSize(file)/1024;
		if (foldersize >= 512 ) {
			File file1 = new File(Environment.getExternalStorageDirectory().getPath()+"/LOG", "RACSPoint_current_old.txt");
			file1.delete();
			try {
				Runtime.getRuntime().exec("cp " + Environment.getExternalStorageDirectory().getPath()+"/LOG/RACSPoint_current.txt "+ Environment.getExternalStorageDirectory().getPath()+"/LOG/RACSPoint_current_old.txt ").waitFor();
				file.delete();
			} catch (IOException | InterruptedException e) {e.printStackTrace();}
		}
	}

	/**
	 * Opens the file in append mode on every call and adds CRLF; any IOException is silently
	 * ignored.
	 */
	private static void writeFile(String logmess) {
		try {
			String filenamehistory = Environment.getExternalStorageDirectory().getPath()+"/LOG/RACSPoint_current.txt";
			FileWriter outputvalue = new FileWriter(filenamehistory,true);
			outputvalue.write(logmess + "\r\n");
			outputvalue.close();
		} catch (IOException e) {}
	}

	/**
	 * Rewrites the current file from the array in UTF-8, then applies the same 512 KiB rotation as
	 * saveTempLogFile2.
	 */
	private static void saveTempLogFile() throws IOException {
		File file = new File(Environment.getExternalStorageDirectory().getPath()+"/LOG", "RACSPoint_current.txt");
		file.delete();
        if (!file.exists()) {file.createNewFile();}

		OutputStreamWriter output = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");

        // Writes slots 0 to currentpos-1, plus slot currentpos when the array is full (currentpos
        // 999), because that slot then holds the newest line; a full array therefore yields 1000
        // lines.
        for (int i=0;i<getCurrentpos();i++) {
			output.write(LogTable[i] + "\r\n");
		}
		if (getCurrentpos()==max()-1) {
			output.write(LogTable[getCurrentpos()] + "\r\n");
		}
        output.flush();
		output.close();

		long foldersize=getFolderSize(file)/1024;
		if (foldersize >= 512 ) {
			File file1 = new File(Environment.getExternalStorageDirectory().getPath()+"/LOG", "RACSPoint_current_old.txt");
			file1.delete();
			try {
				Runtime.getRuntime().exec("cp " + Environment.getExternalStorageDirectory().getPath()+"/LOG/RACSPoint_current.txt "+ Environment.getExternalStorageDirectory().getPath()+"/LOG/RACSPoint_current_old.txt ").waitFor();
				file.delete();
			} catch (IOException | InterruptedException e) {e.printStackTrace();}
		}
	}

	/**
	 * Writes the in-memory lines, not the file, to a new file named with the yyyyMMdd_HHmmss
	 * timestamp, using the same full-array rule as saveTempLogFile.
	 */
	public static void SaveLogRoger() throws IOException {
		String currentDateTimeString = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String pathfile="RACSPoint_"+currentDateTimeString+"_generallog.txt";
		File file = new File(Environment.getExternalStorageDirectory().getPath()+"/LOG", pathfile);
		if (!file.exists()) {file.createNewFile();}
		OutputStreamWriter output = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");

		for (int i=0;i<getCurrentpos();i++) {
			output.write(LogTable[i] + "\r\n");
		}
		if (getCurrentpos()==max()-1) {
			output.write(LogTable[getCurrentpos()] + "\r\n");
		}
		output.flush();
		output.close();
	}

	public static void SaveLogRogernew() throws IOException {
		String currentDateTimeString = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String pathfile="RACSPoint_"+currentDateTimeString+"_generallog.txt";
		// The cp process is started but not waited for, so the copy may still be running when this
		// method returns.
		Runtime.getRuntime().exec("cp " + Environment.getExternalStorageDirectory().getPath()+"/LOG/RACSPoint_current.txt " + Environment.getExternalStorageDirectory().getPath()+"/LOG/" + pathfile);
	}

	/**
	 * Returns a file's length in bytes, or for a directory the recursive sum of its entries.
	 */
	private static long getFolderSize(File f) {
		long size = 0;
		if (f.isDirectory()) {
			for (File file : f.listFiles()) {
				size += getFolderSize(file);
			}
		} else {
			size=f.length();
		}
		return size;
	}

	public static int getCurrentpos() {
		return currentpos;
	}
	public static int max() {
		return max;
	}

}

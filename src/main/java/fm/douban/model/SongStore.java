/*
 * Stores downloaded songs back to back in one file on external storage, tracking each song's byte
 * range through the finished_task table of RadioDB. A download lands in the shared temp file.
 * getStart then picks an offset: the current end of data, or the slot of an older song when space
 * runs out. write copies the temp file there behind a SKIP_BYTE gap. length reads the end of used
 * data from the database, so each written range must be recorded in finished_task before later
 * getStart calls can see it.
 */
package fm.douban.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import fm.douban.FmApp;
import fm.douban.controller.QualityManager;
import fm.douban.controller.RadioManager;
import com.talderex.radio.util.DBLog;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class SongStore {

	private static final String TAG = "SongStore";

	/**
	 * Headroom of 2 MiB (2,097,152 bytes) that isFull keeps free.
	 */
	private static final long MIN_MP3_SPACE = 2 * 1024 * 1024;
	/**
	 * Bytes reserved ahead of each song's audio; write puts a text header at the start of this
	 * gap.
	 */
	public static final long SKIP_BYTE = 100;
	private static final String MP_INFO = "© 2005－2012 douban.com, all rights reserved";
	
	private static final String FM_FILE = "fm.music";
	private static final String TMP_FILE = "music.tmp";
	private static final int BUFFER_SIZE = 1024 * 4;
	
	private String path;
	private File songFile;
	
	private RadioDB db;
	private QualityManager qm;
	private Context context;

	/**
	 * Creates the music directory and an empty store file if they are missing; a failure to create
	 * the file is ignored here.
	 */
	public SongStore(Context context) {
		this.context = context;
		
		RadioManager rm = FmApp.getRadioManager(context);
		db = rm.getDB();
		
		qm = FmApp.getQualityManager(context);
		
		path = Environment.getExternalStorageDirectory() 
		+ "/Android/data/" + FmApp.PACKAGE_NAME + "/.music/";
		
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		
		songFile = new File(path + FM_FILE);
		if (!songFile.exists()) {
			DBLog.d(TAG, "file " + FM_FILE + " create");
			try {
				songFile.createNewFile();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Without pro the capacity is 104,857,600 bytes, so the store counts as full once length
	 * reaches 102,760,448.
	 */
	public boolean isFull() {
		return (length() + MIN_MP3_SPACE >= size());
	}

	public long size() {
		// 300 MiB when QualityManager reports pro, otherwise 100 MiB.
		return qm.isPro() ? 300 * 1024 * 1024L : 100 * 1024 * 1024L;
	}
	
	/**
	 * Largest end_pos recorded in finished_task, that is, the end of the used region; 0 when the
	 * query throws or returns no row.
	 */
	public long length() {
		SQLiteDatabase d = db.getDB();
		Cursor cursor = null;
		long length = 0L;
		try {
			cursor = d.rawQuery("select max(end_pos) from " + RadioDB.TABLE_FINISH, null);
			if (cursor.getCount() == 1) {
				cursor.moveToFirst();
				length = cursor.getLong(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return length;
	}
	
	/**
	 * Always the same path. createNewFile leaves an existing file untouched, so earlier content is
	 * not truncated here, and the File is returned even when creation threw.
	 */
	public synchronized File getTempFile() {
		File tmpFile = null;
		try {
			tmpFile = new File(path + TMP_FILE);
			tmpFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return tmpFile;
	}
	
	/**
	 * Returns the offset in the store file at which a song of the given size
	 * should be written; when the store is full an old song's slot is reused.
	 */
	public long getStart(long fileSize) {
		long length = length();
		long start = 0L;
		// Without pro, length 100,000,000 and fileSize 5,000,000 give 105,000,100, which is below
		// 106,954,752, so the song is appended at 100,000,000.
		if (length + fileSize + SKIP_BYTE < size() + MIN_MP3_SPACE) {
			DBLog.d(TAG, "not full return start = " + length);
		}
		else {
			SQLiteDatabase d = db.getDB();
			Cursor cursor = null;
			try {
				// The song most recently recorded with type "p" in offline_movement is excluded
				// from reuse; "-1" is used when no row matches.
				String play_song_id = "-1";
				cursor = d.rawQuery("select song_id from " + RadioDB.TABLE_OFFLINE_MOVE +
						" where type=? " +
						"order by rtime desc limit 1",
						new String[]{"p"});
				if (cursor.getCount() == 1) {
					cursor.moveToFirst();
					play_song_id = cursor.getString(0);
				}
				cursor.close();
				
				DBLog.d(TAG, "now play song_id = " + play_song_id);
				// Upper bound for a reused start: length 103,000,000 and fileSize 4,000,000 give
				// 98,999,900, so start plus fileSize plus SKIP_BYTE never passes the current end.
				String[] keys = new String[]{
						play_song_id, 
						Long.toString(length - fileSize - SKIP_BYTE)
				};

				DBLog.d(TAG, "eof=" + length + " most large start=" + keys[1]);
				// The queries fall back in turn: the most recently recorded played slot, then the
				// most recent slot of any kind, then the lowest start_pos; each runs only when the
				// previous one returned no row.
				cursor = d.rawQuery("select start_pos from " + RadioDB.TABLE_FINISH 
						+ " where song_id != ? and played=1 and start_pos <= ? order by rtime desc limit 1",
								new String[]{keys[0], keys[1]});
				if (cursor.getCount() == 0) {
					DBLog.d(TAG, "no recent played song match matched");
					cursor.close();
					cursor = d.rawQuery("select start_pos from " + RadioDB.TABLE_FINISH 
							+ " where song_id != ? and start_pos <= ? order by rtime desc limit 1",
									new String[]{keys[0], keys[1]});
					if (cursor.getCount() == 0) {
						cursor.close();
						DBLog.d(TAG, "no oldest downloaded song matched");
						cursor = d.rawQuery("select start_pos from " + RadioDB.TABLE_FINISH 
								+ " where song_id != ? and start_pos <= ? order by start_pos limit 1",
										new String[]{keys[0], keys[1]});
					}
				}

				// If nothing matched or a query threw, start stays 0 and the song goes at the
				// beginning of the file.
				if (cursor.getCount() == 1) {
					cursor.moveToFirst();
					start = cursor.getLong(0);
				}
				DBLog.d(TAG, "start used " + start);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
			length = start;
		}
		return length;
	}
	
	public long write(long start, File tmpFile) {
		RandomAccessFile raf = null;
		long len = 0L;
		FileInputStream fis = null;
		try {
			// Mode "rw" creates the file if it was deleted and grows it when writing past its end.
			raf = new RandomAccessFile(songFile, "rw");
			fis = new FileInputStream(tmpFile);
			len = tmpFile.length();
			
			// The header is written from start and the audio begins exactly SKIP_BYTE later; the
			// header bytes must fit within SKIP_BYTE, or the audio overwrites their tail.
			raf.seek(start);
			raf.write(MP_INFO.getBytes());	//message
			raf.seek(start + SKIP_BYTE);	//skip past message
			
			byte[] b = new byte[BUFFER_SIZE];
			long total = 0L;
			int l = 0;
			while ((l = fis.read(b, 0, BUFFER_SIZE)) > 0) {
				raf.write(b, 0, l);
				total += l;
			}
			DBLog.d(TAG, FM_FILE + " total write " + total);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return -1L;
		} catch (IOException e) {
			e.printStackTrace();
			return -1L;
		} finally {
			try {
				if (raf != null) {
					raf.close();
				}
				if (fis != null) {
					fis.close();
				}
			} catch (IOException e) {				
			}
		}
		// Next free offset: start 0 with a 3,000,000-byte temp file gives 3,000,100. It uses the
		// temp file's length rather than the bytes copied; -1 is returned after an I/O
		// error.
		return start + len + SKIP_BYTE;
	}
	
	public FileDescriptor getFD() {
		FileDescriptor fd = null;
		try {
			// The RandomAccessFile stays open, so the returned descriptor remains valid; null is
			// returned when opening fails.
			RandomAccessFile rf = new RandomAccessFile(songFile, "r");
			fd = rf.getFD();
			DBLog.d(TAG, "getFD " + fd.toString());
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return fd;
	}
	
	/**
	 * Deletes the whole store file without touching finished_task rows; returns true when songFile
	 * is null.
	 */
	public boolean cleanStore() {
	    return songFile != null ? songFile.delete() : true;
	}
}

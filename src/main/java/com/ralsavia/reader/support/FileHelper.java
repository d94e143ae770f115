package com.ralsavia.reader.support;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.ralsavia.reader.download.cache.PageCache;
import com.ralsavia.reader.logging.DebugChecks;
import com.ralsavia.reader.logging.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Provides some easy-to-use functions for file interactions
 */
public class FileHelper
{
	/**
	 * Used only to resolve app-private directories through getDir.
	 */
	private final Context context;

	/**
	 * Constructor taking a Context.
	 *
	 * @param appcontext application context, needed to access Android-specific file interactions, e.g. to get the
	 * private directory
	 */
	public FileHelper(final Context appcontext)
	{
		this.context = appcontext;
	}

	/**
	 * Reads in the full contents of the given {@code File} as UTF-8, returning its
	 * contents as a String.
	 *
	 * @param input  the file to read
	 * @return the contents of the file
	 * @throws IOException if the file cannot be read
	 */
	public String readAll(File input) throws IOException
	{
		// Null input raises IllegalArgumentException, not IOException; the stream is never closed.
		if ( input == null)
		{
			throw new IllegalArgumentException("readAll() was passed a null stream!");
		}

		Reader in;
		final InputStream inputStream = new FileInputStream(input);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			in = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
		}
		else
		{
			in = new InputStreamReader(inputStream, "UTF-8");
		}
		final StringBuilder out = new StringBuilder();

		// Reads one char per call, so large files are slow but read fully until end of stream.
		for (;;)
		{
			int rsz = in.read();
			if (rsz < 0) break;
			out.append((char) rsz);
		}
		return out.toString();
	}



	public File getDirectory(final String dir, final String fileName)
	{
		// getDir creates the private directory if needed; the file itself is not created.
		File directory = this.context.getDir(dir, Context.MODE_PRIVATE);
		File file =  new File(directory, fileName);
		return file;
	}

	/**
	 * Writes the string into a file, given its content, dir name and file name.
	 * @param content the content of the file to write
	 * @param dir the name of a local directory that stores files private to the app
	 * @param fileName the file name
	 */
	public void writeString(String content, String dir, String fileName)
	{
		File file = getDirectory(dir,fileName);
		writeStringToFile(content, file);
	}

	/**
	 * Writes the string into a file, given its content and the File object.
	 * @param content the content of the file to write
	 * @param file the file
	 */
	public void writeStringToFile(String content, File file)
	{
		// Errors are logged and swallowed, so callers cannot tell the write failed; the stream is
		// closed only on success.
		try
		{
			FileOutputStream fos = new FileOutputStream(file);
			OutputStreamWriter out;

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			{
				out = new OutputStreamWriter(fos, StandardCharsets.UTF_8);
			}
			else
			{
				out = new OutputStreamWriter(fos, "UTF-8");
			}
			out.write(content);
			out.close();
		}
		catch(Exception e)
		{
			Log.w("ReaderLog", "PPFileHelper.writeContentsOfStringToFile() - an error occurred writing file", e);
		}
	}

	//****** Copy File Utility ******

	/**
	 * Copies a file from a given path to the file presented by a File object.
	 * @param sourceFilePath path of the file to copy
	 * @param destination the destination file
	 * @return the destination path, or an empty string if the copy failed
	 */
	public String copyFileToPath(String sourceFilePath, File destination)
	{
		return copyFile(new File(sourceFilePath), destination);
	}

	/**
	 * Unzips a zip file to the destination, optionally deleting the zip file afterwards.
	 * @param destPath the extraction target directory
	 * @param zipFile the zip file
	 * @param fileInfoFile file info copied next to the destination, if it exists
	 * @param deleteSource whether the zip file is deleted after extraction
	 * @return the destination directory, or null on error
	 */
	public File unzipFile(String destPath, File zipFile, File fileInfoFile, boolean deleteSource)
	{
		PageCache pageCache = PageCache.getInstance();
		int unzippedFiles = 0;
		long length = 0;
		long elapsedTimeStart = System.currentTimeMillis();

		try
		{
			// The archive is read through the page cache's decrypted stream, so zipFile must be in
			// that cache's format.
			InputStream fis = pageCache.openDecryptedStream(zipFile.getAbsolutePath());
			ZipInputStream zis = new ZipInputStream(fis);
			debug.assertion.Assertions.assertNotNull(zis);

			ZipEntry ze = zis.getNextEntry();
			while (ze != null)
			{
				if(!ze.isDirectory())
                {
                    String fileName = ze.getName();
                    String filePath = destPath + "/" + fileName;
                    // Canonical check rejects entries like "../x" that would escape destPath,
                    // aborting the whole unzip.
                    filePath = validatePath(filePath, destPath);
					RalsaviaUtilities.writeStreamToFile(zis, filePath);

                    // Size is counted in whole KB per file, so files under 1 KB add 0.
                    length += new File(filePath).length()/1024;
                    unzippedFiles++;
                }

				// length is in KB, the limit is 2 GB
				if (length > 2097152L)
				{
					throw new IllegalStateException("Too much space allocated.");
				}

				ze = zis.getNextEntry();
			}
			long elapsedTimeEnd = System.currentTimeMillis();

			Log.i("ReaderLog", "PPFileHelper.unzipFile - " + zipFile.getName() + ", unzipped " + unzippedFiles + " files, " + length + " K, " + (elapsedTimeEnd - elapsedTimeStart) + "ms");

			// fileInfoFile must be non-null; it is copied to destPath plus ".ppfileinfo", beside
			// the directory, not inside it.
			if(fileInfoFile.exists())
			{
				copyFileToPath(fileInfoFile.getAbsolutePath(), new File(destPath+".ppfileinfo"));
			}
			
			if (deleteSource)
			{
				zipFile.delete();
			}
			
			return new File(destPath);
		}
		catch(Exception e)
		{
			// Any failure returns null, and files already extracted are left in place.
			Log.e("ReaderLog", "PPFileHelper.unzipFile - error during unzipping: ",e);
			return null;
		}
	}

	private String validatePath(String filePath, String dirPath) throws IOException
	{
		File f = new File(filePath);
		filePath = f.getCanonicalPath();
		
		f = new File(dirPath);
		dirPath = f.getCanonicalPath();

		// Prefix test includes the separator, so a sibling such as "/a/dir2" is rejected for "/a/dir".
		if (!filePath.startsWith(dirPath + File.separator)) {
			throw new IllegalStateException("File is outside extraction target directory.");
		}

		return filePath;
	}

	public void copyRecursively(File src, File dest) throws IOException
	{
		if (src.isDirectory())
		{
			if (!dest.exists())
			{
				dest.mkdirs();
			}

			// list() returns null on an I/O error, which would throw NullPointerException here.
			for (String file : src.list())
			{
				copyRecursively(new File(src, file), new File(dest, file));
			}
		}
		else
		{
			if (copyFile(src, dest).isEmpty())
			{
				throw new IOException("Error copying file " + src.getAbsolutePath());
			}
		}
	}

	public void moveRecursively(File src, File dest) throws IOException
	{
		// Source is deleted only after the whole copy returns; a copyFile failure throws and
		// stops the delete.
		this.copyRecursively(src, dest);
		this.deleteRecursively(src.getAbsolutePath());
	}

	public void deleteRecursively(final String filepath)
	{
		final File fileDir = new File(filepath);
		if (fileDir.exists())
		{
			if (!fileDir.isDirectory())
			{
                boolean result = fileDir.delete();
                DebugChecks.assertTrueWithMessage(result, "PPUtilities.deleteFiles - " + filepath);
			}
			else
			{
				// Children are removed first, since delete fails on a non-empty directory.
				for (String deletePath : fileDir.list())
				{
					deleteRecursively(new File(filepath, deletePath).getAbsolutePath());
				}
                boolean result = fileDir.delete();
                DebugChecks.assertTrueWithMessage(result, "PPUtilities.deleteFiles - " + filepath + " (dir)");
			}
		}
	}

	/**
	 * Removes the parent folder if it doesn't have any more files - to avoid leaving folders lying around if it isn't
	 * needed.
	 *
	 * @param filepath filepath for which to remove its parent folder, in case it's empty is deleted
	 */
	public void deleteEmptyParent(String filepath) {
		File parent = new File(filepath).getParentFile();
		// Throws NullPointerException when filepath has no parent or the parent cannot be listed.
		if (parent.exists() && parent.listFiles().length == 0) {
			deleteRecursively(parent.getAbsolutePath());
		}
	}

	/**
	 * Copies a file into a destination File.
	 * @param source the file to copy
	 * @param destination the destination file
	 * @return the destination path, or an empty string if the copy failed
	 */
	private String copyFile(File source, File destination)
	{
        String result = "";
		try
		{
			// Input stream closing is left to writeStreamToFile.
			RalsaviaUtilities.writeStreamToFile(new FileInputStream(source), destination.getAbsolutePath());
            result = destination.getAbsolutePath();
		}
		catch(IOException e)
		{
			Logger.warn("PPFileHelper.copyFile - Exception copying file: " + e.getMessage());
		}

        // Destination may exist from an earlier copy even when this copy failed, so the check can
        // pass on failure.
        DebugChecks.assertTrueWithMessage(destination.exists(), "Error copying file, the destination does not exists");
        return result;
	}
}

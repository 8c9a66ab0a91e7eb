package com.caldabex.vipre.common;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public final class FileUtil
{
	private static final int BUFFER_CAPACITY = 512;
	public final static String MD5_HASH = "MD5";
	public final static String SHA256_HASH = "SHA-256";

	private FileUtil()
	{
		super();
	}

	public enum FileSize
	{
		WHOLE, PARTIAL
	}

	/**
	 * Moves a file into a directory
	 *
	 * @throws java.io.IOException
	 *             when the file or the directory cannot be found, the move
	 *             fails, or one of the parameters is null
	 */
	public static void moveFile(File source, File directory) throws IOException
	{
		if(source == null || !source.exists() || !source.isFile() || directory == null
			|| !directory.exists() || !directory.isDirectory()
			|| !source.renameTo(new File(directory, source.getName())))
		{
			throw new IOException("Failed to move " + source + " to " + directory);
		}
	}

	/**
	 * Builds the path of a directory relative to a parent
	 *
	 * @param parent
	 *            the parent directory to use as the base
	 * @param directory
	 *            the path to the target relative to parent
	 * @return the directory, or null if parent is null
	 */
	public static File getDirectoryPath(File parent, String directory)
	{
		return parent != null ? new File(parent, directory) : null;
	}

	/**
	 * Makes sure a directory exists, including parents
	 *
	 * @return If the directory already exists or was created successfully,
	 *         {@code true}, otherwise {@code false}
	 */
	public static boolean buildDirectory(File directory)
	{
		return directory.exists() || directory.mkdirs();
	}

	/**
	 * Make a recursive count of all files contained within a directory
	 * 
	 * @param directory
	 *            File that holds the directory
	 * @return int containing the file count, or 0 if directory is null
	 */
	public static int countFilesInDirectory(File directory)
	{
		int count = 0;
		if(directory != null)
		{
			// listFiles returns null when the path is not a directory or cannot be read, so a
			// plain file or unreadable directory counts as 0.
			File[] list = directory.listFiles();
			if(list != null)
			{
				count = 0;
				for(File fil : list)
				{
					if(fil.isFile())
					{
						++count;
					}
					// A directory entry is never also a file, so each child adds either 1 or its
					// own recursive count.
					if(fil.isDirectory())
					{
						count += countFilesInDirectory(fil);
					}
				}
			}
		}
		return count;
	}

	/**
	 * Copies bytes to a desired OutputStream
	 *
	 * @param inputStream
	 *            the stream from which bytes will be read
	 * @param outputStream
	 *            the stream to which bytes will be written
	 * @throws java.io.IOException
	 *             if there is an error reading the stream
	 */
	public static void copyInputStream(final InputStream inputStream, final OutputStream outputStream)
		throws IOException
	{
		fastCopy(inputStream, outputStream);
	}

	/**
	 * Extracts items from an archive (jar or zip) to a directory
	 *
	 * @param archive
	 *            an archive file to be unpacked
	 * @param directory
	 *            a directory into which to unpack the contents of the archive
	 * @return the archive file
	 * @throws java.io.IOException
	 *             if the unpacking process fails
	 */
	public static File unpackArchive(final File archive, final File directory) throws IOException
	{
		if(!archive.exists())
		{
			throw new IOException(archive.getAbsolutePath() + " does not exist");
		}
		if(!FileUtil.buildDirectory(directory))
		{
			throw new IOException("Could not create directory: " + directory);
		}

		String basePath = directory.getCanonicalPath();
		// The trailing separator stops a sibling such as "out-old" from passing the prefix check
		// for "out".
		String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		ZipFile zipFile = new ZipFile(archive);
		for(Enumeration<? extends ZipEntry> entries = zipFile.entries(); entries.hasMoreElements();)
		{
			ZipEntry entry = entries.nextElement();
			// Leading the entry name with a separator makes an absolute entry name resolve under
			// the target directory rather than the filesystem root.
			File file = new File(directory, File.separator + entry.getName());
			// Reject entries that would land outside the target directory
			String entryPath = file.getCanonicalPath();
			// Canonical paths collapse ".." segments, so an entry like "../x" resolves outside
			// basePrefix and is rejected before anything is written.
			if(!entryPath.equals(basePath) && !entryPath.startsWith(basePrefix))
			{
				zipFile.close();
				throw new IOException("Entry is outside the target directory: " + entry.getName());
			}
			// Parents are created first because zip entries may list a file before, or without,
			// its directory entry.
			if(!FileUtil.buildDirectory(file.getParentFile()))
			{
				throw new IOException("Could not create directory: " + file.getParentFile());
			}
			if(!entry.isDirectory())
			{
				// fastCopy closes both streams, so each entry's output file is closed before the
				// next entry is processed.
				copyInputStream(zipFile.getInputStream(entry),
					new BufferedOutputStream(new FileOutputStream(file)));
			}
			else
			{
				if(!FileUtil.buildDirectory(file))
				{
					throw new IOException("Could not create directory: " + file);
				}
			}
		}
		zipFile.close();
		return archive;
	}

	/**
	 * Fetches and unpacks an archive (jar or zip) to a directory
	 * 
	 * @param url
	 *            a url to an archive that will be unpacked
	 * @param directory
	 *            a directory into which to unpack the contents of the archive
	 * @return the archive file that was unpacked
	 * @throws java.io.IOException
	 *             if the either the fetch or unpacking process fails
	 */
	public static File unpackArchive(final URL url, final File directory) throws IOException
	{
		if(!directory.exists())
		{
			directory.mkdirs();
		}
		// Fetch the component
		InputStream in = new BufferedInputStream(url.openStream());
		// The downloaded archive is written into the target directory itself and stays there after
		// unpacking.
		File archive = File.createTempFile("arc", ".zip", directory);
		OutputStream out = new BufferedOutputStream(new FileOutputStream(archive));
		// copyInputStream closes both streams, so the close below only repeats it.
		copyInputStream(in, out);
		out.close();

		return unpackArchive(archive, directory);
	}

	/**
	 * Matches an entry name exactly, so a directory entry must include its trailing slash.
	 */
	public static boolean archiveContainsEntry(final File archive, String pathToFileInsideArchive) throws IOException
	{
		boolean containsEntry = false;
		ZipFile zipFile = new ZipFile(archive);
		for(Enumeration<? extends ZipEntry> entries = zipFile.entries(); entries.hasMoreElements();)
		{
			ZipEntry entry = entries.nextElement();
			String entryName = entry.getName();
			if(entryName.equals(pathToFileInsideArchive))
			{
				containsEntry = true;
				break;
			}
		}
		zipFile.close();
		return containsEntry;
	}

	/**
	 * Checks an archive to see if a certain file is present.
	 * 
	 * @param archive
	 *            The archive in which to search
	 * @param entryNameRegexPattern
	 *            A regex to match for an entry inside the archive
	 * @return True if the archive contains an entry that matches the pattern
	 * @throws IOException
	 * @throws java.util.regex.PatternSyntaxException
	 */
	public static boolean archiveContainsPattern(final File archive, String entryNameRegexPattern) throws IOException
	{
		boolean containsEntry = false;
		ZipFile zipFile = new ZipFile(archive);
		Pattern entryPattern = Pattern.compile(entryNameRegexPattern);
		for(Enumeration<? extends ZipEntry> entries = zipFile.entries(); entries.hasMoreElements();)
		{
			ZipEntry entry = entries.nextElement();
			String entryName = entry.getName();
			Matcher entryMatcher = entryPattern.matcher(entryName);
			// find matches anywhere in the name; anchor the pattern with ^ and $ to require a
			// whole-name match.
			if(entryMatcher.find())
			{
				containsEntry = true;
				break;
			}
		}
		zipFile.close();
		return containsEntry;
	}

	/**
	 * A plain prefix test, so "lib" also matches "library/x"; pass a trailing slash to restrict
	 * the test to a directory.
	 */
	public static boolean archiveContainsEntryDirectory(final File archive, String beginningOfEntryName)
		throws IOException
	{
		boolean containsEntry = false;
		ZipFile zipFile = new ZipFile(archive);
		for(Enumeration<? extends ZipEntry> entries = zipFile.entries(); entries.hasMoreElements();)
		{
			ZipEntry entry = entries.nextElement();
			String entryName = entry.getName();
			if(entryName.startsWith(beginningOfEntryName))
			{
				containsEntry = true;
				break;
			}

		}
		zipFile.close();
		return containsEntry;
	}

	/**
	 * Creates a unique directory at the specified path
	 *
	 * @param parent
	 *            a parent directory which should contain the unique directory
	 * @param name
	 *            a requested name for the directory
	 * @return a unique directory with a prefix for the name passed in
	 */
	public synchronized static File createUniqueDirectory(File parent, String name)
	{
		// Only the last extension is removed, and a leading dot (index 0) is kept, so ".cache"
		// stays ".cache".
		int index = name.lastIndexOf('.');
		if(index > 0)
		{
			name = name.substring(0, index);
		}

		File file = null;

		long millis = System.currentTimeMillis();

		// Loops until a name of the form name.millis.tmp does not exist yet; the synchronized
		// modifier keeps callers within this class from racing each other on the check and create.
		while(file == null)
		{
			String filename = String.format("%s.%d.tmp", name, millis);
			file = new File(parent, filename);
			if(!file.exists())
			{
				file.mkdirs();
			}
			else
			{
				file = null;
			}
			// refresh the millis value in case there's
			// a name collision with the next attempt
			millis = System.currentTimeMillis();
		}
		return file;
	}

	public static boolean deleteFile(File f)
	{
		boolean success = true;
		if(f != null && f.exists())
		{
			if(f.isDirectory())
			{
				File[] files = f.listFiles();
				// Null means the directory could not be listed, and the final delete on the
				// directory then fails as well.
				if(files == null)
				{
					success = false;
				}
				else
				{
					for(File fil : files)
					{
						String filename = fil.getName();
						if(!".".equals(filename) && !"..".equals(filename))
						{
							if(fil.isDirectory())
							{
								success &= deleteFile(fil);
							}
							else
							{
								success &= fil.delete();
							}
						}
					}
				}
			}
			// A directory deletes only when empty, so this runs after its children and fails if
			// any child remained.
			success &= f.delete();
		}
		return success;
	}

	public static void zipDir(String inputDir, String outputFilename) throws IOException
	{
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(outputFilename));
		zipDir(inputDir, zip, "");
		zip.close();
	}

	public static void zipDir(String inputDir, ZipOutputStream zip, String prefix) throws IOException
	{
		File dir = new File(inputDir);
		// list returns null for a missing or unreadable directory, which makes the loop below
		// throw NullPointerException.
		String files[] = dir.list();
		final int BUF_SIZE = 2156;
		byte[] buffer = new byte[BUF_SIZE];
		int bytesRead;
		for(String filename : files)
		{
			File f = new File(dir, filename);
			if(f.isDirectory())
			{
				// Zip entry names always use '/', whatever the platform separator, so nested files
				// get names like "a/b/c.txt".
				String entry = String.format("%s%s/", prefix, f.getName());
				zipDir(f.getPath(), zip, entry);
				continue;
			}
			FileInputStream istream = new FileInputStream(f);

			try
			{
				zip.putNextEntry(new ZipEntry(prefix + f.getName()));
				while((bytesRead = istream.read(buffer)) != -1)
				{
					zip.write(buffer, 0, bytesRead);
				}
			}
			finally
			{
				istream.close();
			}
		}
	}

	/**
	 * The caller owns both streams; neither is closed and the entry is left open for the caller to
	 * close.
	 */
	public static void zipInputStream(FileInputStream istream, ZipOutputStream zip, String filename)
	{
		final int BUF_SIZE = 2156;
		byte[] buffer = new byte[BUF_SIZE];
		try
		{
			zip.putNextEntry(new ZipEntry(filename));
			int numBytes;
			while((numBytes = istream.read(buffer)) != -1)
			{
				zip.write(buffer, 0, numBytes);
			}
		}
		catch(IOException e)
		{
			e.printStackTrace(); // nothing else that can be done really.
		}
	}

	public static boolean isFileFullyAvailable(String fileName)
	{
		return isFileFullyAvailable(new File(fileName));
	}

	/**
	 * Returns <code>true</code> if the size of the file is not changing.<br>
	 * <strong>NOTE:</strong> This method cannot be used for file existence
	 * checking.
	 * 
	 * @param theFile
	 *            the file to be checked.
	 * @return <code>true</code> if the size of the file is not changing,
	 *         otherwise the return value should be neglected.
	 */
	@SuppressWarnings("boolean-method-name")
	public static boolean isFileFullyAvailable(final File theFile)
	{
		// Two size samples 100 ms apart; equal sizes suggest the file is no longer being written,
		// though a writer that pauses longer can still pass.
		final long length1 = theFile.length();
		/*
		 * There is a tiny window of vulnerability here but it's extremely
		 * unlikely to cause any problems!
		 */
		try
		{
			Thread.sleep(100);
		}
		catch(InterruptedException ie)
		{
		}
		final long length2 = theFile.length();

		return length1 == length2;
	}

	/**
	 * Copies all bytes between the streams through NIO channels and closes
	 * both streams.
	 */
	public static void fastCopy(InputStream input, OutputStream output) throws IOException
	{
		ReadableByteChannel input_channel = Channels.newChannel(input);
		WritableByteChannel output_channel = Channels.newChannel(output);
		ByteBuffer bbuff = ByteBuffer.allocateDirect(BUFFER_CAPACITY);
		// compact keeps any bytes the channel did not write so that they go out on the next pass.
		while(input_channel.read(bbuff) != -1)
		{
			bbuff.flip();
			output_channel.write(bbuff);
			bbuff.compact();
		}
		// Flushes whatever remained in the buffer after end of input.
		bbuff.flip();
		while(bbuff.hasRemaining())
		{
			output_channel.write(bbuff);
		}

		input_channel.close();
		output_channel.close();
	}

	public static MessageDigest generateMD5FromFile(File inputFile)
	{
		return generateMessageDigestFromFile(inputFile, FileSize.PARTIAL, MD5_HASH);
	}

	public static MessageDigest generateSHA256FromFile(File inputFile)
	{
		return generateMessageDigestFromFile(inputFile, FileSize.PARTIAL, SHA256_HASH);
	}

	private static MessageDigest generateMessageDigestFromFile(final File inputFile, FileSize fileSize,
		final String HASH_TYPE)
	{
		FileInputStream file = null;
		ReadableByteChannel input = null;
		MessageDigest md = null;
		try
		{
			md = MessageDigest.getInstance(HASH_TYPE);
			ByteBuffer buff = ByteBuffer.allocate(BUFFER_CAPACITY);
			long count = 0;

			try
			{
				file = new FileInputStream(inputFile);
				input = file.getChannel();

				int bytesRead;
				// With PARTIAL, the read that brings the running total to 1048576 bytes or more is
				// counted but not hashed, so the digest covers less than the first megabyte.
				while((bytesRead = input.read(buff)) >= 0)
				{

					// A partial digest stops once the first megabyte is reached
					if(fileSize == FileSize.PARTIAL)
					{
						count += bytesRead;
						if(count >= (1024 * 1024))
						{
							break;
						}
					}

					buff.flip();
					md.update(buff);
					buff.clear();
				}
			}
			catch(FileNotFoundException fnex)
			{
				// swallow the error and return null
				md = null;
			}
			catch(IOException ioex)
			{
				// swallow the error and return null
				md = null;
			}
			finally
			{
				// Closing the channel obtained from the stream also closes the FileInputStream.
				if(input != null)
				{
					try
					{
						input.close();
					}
					catch(IOException ignore)
					{
						// swallow the error
					}
				}
			}
		}
		catch(NoSuchAlgorithmException nsa)
		{
			// swallow the error and return null
		}

		return md;
	}

	private static MessageDigest generateMessageDigestFromByteArray(final byte[] bytes, final String HASH_TYPE)
	{
		MessageDigest md = null;
		try
		{
			md = MessageDigest.getInstance(HASH_TYPE);
			md.update(bytes);
		}
		catch(NoSuchAlgorithmException nsa)
		{
			// swallow the error and return null
		}
		return md;
	}

	private static String generateMessageDigestFromByteArrayAsString(final byte[] bytes, final String HASH_TYPE)
	{
		MessageDigest md = generateMessageDigestFromByteArray(bytes, HASH_TYPE);

		// An unavailable algorithm yields an empty string
		return (md != null) ? toHexString(md.digest(), Case.LOWER) : "";
	}

	public static MessageDigest generateMD5FromByteArray(byte[] bytes)
	{
		return generateMessageDigestFromByteArray(bytes, MD5_HASH);
	}

	public static MessageDigest generateSHA256FromByteArray(byte[] bytes)
	{
		return generateMessageDigestFromByteArray(bytes, SHA256_HASH);
	}

	public static String generateSHA256FromByteArrayAsString(byte[] bytes)
	{
		return generateMessageDigestFromByteArrayAsString(bytes, SHA256_HASH);
	}

	public static String generateMD5FromByteArrayAsString(byte[] bytes)
	{
		return generateMessageDigestFromByteArrayAsString(bytes, MD5_HASH);
	}

	public static String generateMD5StringFromFile(File inputFile)
	{
		MessageDigest md = generateMessageDigestFromFile(inputFile, FileSize.WHOLE, FileUtil.MD5_HASH);
		return (md != null) ? toHexString(md.digest(), Case.LOWER) : "";
	}

	public static String generateSHA256StringFromFile(File inputFile)
	{
		MessageDigest md = generateMessageDigestFromFile(inputFile, FileSize.WHOLE, FileUtil.SHA256_HASH);
		return (md != null) ? toHexString(md.digest(), Case.LOWER) : "";
	}

	public enum Case
	{
		UPPER, LOWER
	}

	public static String toHexString(final byte[] bytes, final Case letterCase)
	{
		// Two hex digits per byte: 8 bits / 4 = 2 characters, so a 16-byte MD5 digest gives 32
		// characters.
		StringBuilder sb = new StringBuilder(bytes.length * Byte.SIZE / 4);
		final String CONVERSION_TYPE = (letterCase == Case.UPPER) ? "%02X" : "%02x";
		for(byte b : bytes)
		{
			sb.append(String.format(CONVERSION_TYPE, b));
		}
		return sb.toString();
	}
}

/*
 * Reads multi-picture JPEG (MPO) files in two independent ways. parse reads EXIF orientation, size
 * and date, walks the JPEG segments to the APP2 segment marked as MPF, reads its TIFF-style index
 * and MP entry table, and keeps each listed image's bytes in memory for decodeImage to turn into
 * bitmaps. splitFrames skips that index: it scans the raw file for a second 4-byte-aligned JPEG
 * start and decodes the bytes before and after it as a left and right bitmap. saveAsJpeg writes a
 * bitmap as JPEG, padded to a 4-byte boundary to match that aligned scan.
 */
package com.valrador.camera3d.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.ExifInterface;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

public class MpoParser {
	private static final String TAG = "MpoFileParser";
	/**
	 * JPEG marker codes, compared against the shorts the reader returns for each segment header.
	 */
	private static final short SOI_MARKER = (short) 0xFFD8;
	private static final short EOI_MARKER = (short) 0xFFD9;
	private static final short APP1_MARKER = (short) 0xFFE1;
	private static final short APP2_MARKER = (short) 0xFFE2;
	private static final short DQT_MARKER = (short) 0xFFDB;
	private static final short DHT_MARKER = (short) 0xFFC4;
	private static final short DRI_MARKER = (short) 0xFFDD;
	private static final short SOF0_MARKER = (short) 0xFFC0;
	private static final short SOS_MARKER = (short) 0xFFDA;

	/**
	 * Tag IDs looked for among the entries of the MPF index.
	 */
	private static final short TAG_MPF_VERSION = (short) 0xB000;
	private static final short TAG_NUMBER_OF_IMAGES = (short) 0xB001;
	private static final short TAG_MP_ENTRY = (short) 0xB002;
	private static final short TAG_IMAGE_UID_LIST = (short) 0xB003;
	private static final short TAG_TOTAL_FRAMES = (short) 0xB004;

	/**
	 * Identifier that the string read at the start of the APP2 payload must equal for the segment
	 * to be parsed as MPF.
	 */
	private static final String MPF_HEADER_ID = "MPF\0";

	/**
	 * TIFF byte-order headers for little-endian and big-endian data, as the int the reader returns
	 * for the first four bytes of the MPF TIFF header.
	 */
	private static final int BYTE_ORDER_LE = 0x49492A00;
	private static final int BYTE_ORDER_BE = 0x4D4D002A;

	private String fileName;
	private String path;
	private String dateTime;
	private String mpfVersion;
	/**
	 * Rotation in degrees once parse has mapped the EXIF code.
	 */
	private int orientation = 0;
	private List<ImageSegment> images;
	private int numberOfImages;
	private int mpEntryOffset;
	private int uidListOffset;
	private int totalFrames;
	private boolean parsed = false;
	/**
	 * Kept between calls so the next decodeImage can cancel a decode still running with the
	 * previous options.
	 */
	private BitmapFactory.Options decodeOptions;
	private Bitmap currentBitmap;
	/**
	 * EXIF width and height, each falling back to 100 when the tag is absent.
	 */
	private Point imageSize = new Point();

	/**
	 * One embedded image: its byte range [start, end) in the file and the bytes read from that
	 * range.
	 */
	private class ImageSegment {
		private int start = 0;
		private int end = 0;
		private byte[] data;
		public ImageSegment(int start, int end, byte[] data) {
			this.start = start;
			this.end = end;
			this.data = data;
		}
	}

	/**
	 * With parse false, only the path is set; images stays null until parse runs, so parse must be
	 * called before getImageCount or decodeImage.
	 */
	public MpoParser(String path, boolean parse) throws FileNotFoundException,
			IOException {
		this.path = path;
		if (parse) {
			parse();
		}
	}

	/**
	 * Returns the number of images read. It returns 0 when an APP2 segment does not carry the MPF
	 * identifier, and throws IOException when the file does not begin with SOI or an MP count or
	 * entry does not fit in the file.
	 */
	public int parse() throws IOException, FileNotFoundException {
        ExifInterface exif;
		File file = new File(path);
		fileName = file.getName();
		images = new ArrayList<ImageSegment>();
		exif = new ExifInterface(path);
		if (null != exif) {
			// The four handled EXIF codes become degrees, for example ORIENTATION_ROTATE_90
			// becomes 90; any other code, such as a mirrored one, keeps its raw EXIF value.
			orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
			switch (orientation) {
				case ExifInterface.ORIENTATION_NORMAL:
					orientation = 0;
					break;
				case ExifInterface.ORIENTATION_ROTATE_90:
					orientation = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					orientation = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					orientation = 270;
					break;
			}
			imageSize.x = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 100);
			imageSize.y = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 100);
			dateTime = exif.getAttribute(ExifInterface.TAG_DATETIME);
		}

		RandomAccessFile rFile = new RandomAccessFile(file, "r");
		BinaryFileReader reader = new BinaryFileReader(rFile.getChannel());
		short marker = reader.readShort();
		if (marker == SOI_MARKER) {
			// start marks where the current segment's marker begins, starting just after SOI.
			long start = reader.getPosition();
			long fileLength = reader.getSize();
			while (start < fileLength) {
				marker = reader.readShort();
				// The mask makes the length unsigned (0 to 65535). The length counts its own two
				// bytes but not the marker, so the next marker is at start + 2 + length; for
				// example start 2 and length 16 gives 20.
				int segmentLength = reader.readShort() & 0x0000ffff;

				if (marker == APP2_MARKER) {
					Log.e(TAG, "marker = TAG_APP2");
					String indicate = reader.readString();
					Log.i(TAG, "indicate :" + indicate);
					segmentLength -= 4;
					if (MPF_HEADER_ID.equals(indicate)) {
						// MPF offsets are measured from this TIFF header start, not from the start
						// of the file.
						int tiffStart = (int) reader.getPosition();
						boolean smallEndian = false;
						int temp = reader.readInt();
						if (temp == BYTE_ORDER_LE) {
							smallEndian = true;
						} else if (temp == BYTE_ORDER_BE) {
							smallEndian = false;
						}
						// Offset of the first index, relative to tiffStart.
						int offsetFromTiffHeader = reader.readIntWithOrder(smallEndian);
						reader.seek(tiffStart + offsetFromTiffHeader);

                        short tagCount = reader.readShortWithOrder(smallEndian);
						for (int i = 0; i < tagCount; i++) {
							// Each entry holds a tag, a type, a count and a 4-byte value; the type
							// and count are read only to move past them.
							short tag = reader.readShortWithOrder(smallEndian);
                            reader.readShortWithOrder(smallEndian);
                            reader.readIntWithOrder(smallEndian);
                            switch (tag) {
								case TAG_MPF_VERSION: {
									mpfVersion = reader.readString();
									break;
								}
								case TAG_NUMBER_OF_IMAGES:{
									numberOfImages = reader.readIntWithOrder(smallEndian);
									break;
								}
								case TAG_MP_ENTRY:{
									mpEntryOffset = reader.readIntWithOrder(smallEndian);
									break;
								}
								case TAG_IMAGE_UID_LIST: {
									uidListOffset = reader.readIntWithOrder(smallEndian);
									break;
								}
								case TAG_TOTAL_FRAMES: {
									totalFrames = reader.readIntWithOrder(smallEndian);
									break;
								}
								// For unknown tags, the 4-byte value is read and discarded so the
								// next entry stays aligned.
								default: {
									reader.readIntWithOrder(smallEndian);
								}
							}
                        }

                        // Skips the 4-byte offset to the next index; the MP entry table is then
                        // read from the current position rather than by seeking to mpEntryOffset.
                        reader.readIntWithOrder(smallEndian);
                        // Each MP entry takes 16 bytes, so a count whose table could not fit in
                        // the file is rejected before any reading. The long multiply avoids int
                        // overflow.
                        if (numberOfImages < 0 || (long) numberOfImages * 16L > fileLength) {
                            rFile.close();
                            throw new IOException("invalid number of images: " + numberOfImages);
                        }
                        for (int i = 0; i < numberOfImages; i++) {
                            // One 16-byte entry: flags, size and offset (4 bytes each), then two
                            // 2-byte dependency fields.
                            int flags = reader.readIntWithOrder(smallEndian);
                            int imageSize = reader.readIntWithOrder(smallEndian);
                            int imagePosition = reader.readIntWithOrder(smallEndian);
                            short imageDependency1 = reader.readShortWithOrder(smallEndian);
                            short imageDependency2 = reader.readShortWithOrder(smallEndian);
                            long imagePositionFromBase = 0;
                            // The first image is taken to start at file offset 0, and the others
                            // are relative to tiffStart; for example tiffStart 40 and
                            // imagePosition 1000000 give 1000040.
                            if (i == 0) {
                                imagePositionFromBase = 0;
                            } else {
                                imagePositionFromBase = (long) imagePosition + tiffStart;
                            }
                            // An entry whose range falls outside the file is rejected before its
                            // bytes are read.
                            if (imageSize < 0 || imagePositionFromBase < 0
                                    || imagePositionFromBase + imageSize > fileLength) {
                                rFile.close();
                                throw new IOException("invalid MP entry " + i);
                            }
                            // The position is saved and restored so that the next entry is read
                            // right after this one.
                            long tempPositon = reader.getPosition();
                            reader.seek(imagePositionFromBase);
                            ImageSegment segment = new ImageSegment((int)imagePositionFromBase, (int)imagePositionFromBase+imageSize, reader.readBytes(imageSize));
                            reader.seek(tempPositon);
                            images.add(segment);
                        }

						// Resumes the segment walk after the MPF segment.
						reader.seek(start + segmentLength + 2);
						start = reader.getPosition();
					} else {
						Log.e(TAG,
								"that is a invalid mpo file or that's a other mpo format");
						rFile.close();
						return 0;
					}
				} else {
					// The scan stops once the next segment would begin at or past the end of the
					// file.
					if ((start + segmentLength + 2) >= fileLength) {
						break;
					}
					reader.seek(start + segmentLength + 2);
					start = reader.getPosition();
				}
			}
		} else {
			rFile.close();
			throw new IOException();
		}
		rFile.close();
		// parsed becomes true only on this path; the non-MPF early return leaves it false.
		parsed = true;
		return images.size();
	}

	public void release(){
	}


	/**
	 * Returns null for an index outside the parsed range. RGB_565 uses 2 bytes per pixel instead
	 * of the 4 of ARGB_8888, so a 1920x1080 image takes about 4 MB rather than 8 MB.
	 */
	public Bitmap decodeImage(int index) {
		Bitmap bitmap = null;
		if (index < images.size() && index >=0) {
			if (decodeOptions != null) {
				decodeOptions.requestCancelDecode();
			}

			decodeOptions = new BitmapFactory.Options();
			decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
			decodeOptions.inPreferQualityOverSpeed = false;
			decodeOptions.inPurgeable = true;

            ImageSegment segment = images.get(index);
			bitmap = BitmapFactory.decodeByteArray(segment.data, 0, segment.data.length, decodeOptions);
		}
		return bitmap;
	}

	public int getOrientation() {
		return orientation;
	}

	public Point getImageSize() {
		return imageSize;
	}

	public String getPath() {
		return path;
	}

	public String getFileName() {
		return fileName;
	}

	public boolean isParsed() {
		return parsed;
	}

	public String getDateTime() {
		return dateTime;
	}

	public String getMpfVersion() {
		return mpfVersion;
	}

	public int getImageCount() {
		return images.size();
	}

	public int getMpEntryOffset() {
		return mpEntryOffset;
	}

	public int getUidListOffset() {
		return uidListOffset;
	}

	public int getTotalFrames() {
		return totalFrames;
	}

	private final static int JPEG_SOI_PREFIX = 0xE1FFD8FF;

	/**
	 * The first four bytes of a JPEG that opens with SOI followed by APP0 or APP1, read as one
	 * big-endian int.
	 */
	private final static int JPEG_SOI_APP0 = 0xFFD8FFE0;

	private final static int JPEG_SOI_APP1 = 0xFFD8FFE1;

	/**
	 * Reads the whole file and splits it at the first 4-byte-aligned SOI+APP0/APP1 word after
	 * offset 0. The bytes before that word decode as the left image and the rest as the right. Any
	 * exception is logged, and the list is returned as it stands, possibly empty.
	 */
	public static ArrayList<Bitmap> splitFrames(File srcFile) {
	    ArrayList<Bitmap> list = new ArrayList<Bitmap>();
	    InputStream in = null;
	    try {
	        int offset = 0;
	        int size = 0;
	        in = new FileInputStream(srcFile);
	        byte[] mpo = new byte[in.available()];
	        in.read(mpo);
	        // ByteBuffer defaults to big-endian, so int index i covers bytes 4i to 4i+3; a match
	        // at i = 250000 gives offset 1000000.
	        IntBuffer buff = ByteBuffer.wrap(mpo).asIntBuffer();
	        long start = System.currentTimeMillis();
	        int count = buff.remaining();
	        // The second JPEG starts at the next 4-byte aligned SOI + APP0/APP1 marker
	        for (int i = 0; i < count; i++) {
	            int n = buff.get(i);
	            if (n == JPEG_SOI_APP1 || n == JPEG_SOI_APP0) {
	                // Index 0 is the first JPEG's own start, so only a later match counts as the
	                // second frame.
	                if (i != 0) {
	                    offset = i * 4;
	                    size = mpo.length - offset;
	                    break;
	                }
	            }
	        }

	        long end = System.currentTimeMillis();

	        Bitmap leftBitmap = BitmapFactory.decodeByteArray(mpo, 0, offset);
	        Bitmap rightBitmap = BitmapFactory.decodeByteArray(mpo, offset, size);

	        // A failed decode is only logged, so the list can still receive null entries; if no
	        // match was found, offset and size stay 0.
	        if (leftBitmap == null || rightBitmap == null) {
	            Log.e("MpoFileParser", "mpo file parser to Bitmap failed ,that's not a mpo format file");
	        }
	        list.add(leftBitmap);
	        list.add(rightBitmap);

	    } catch (Exception e) {
	        e.printStackTrace();
	        Log.e("MpoFileParser", "mpo file parser error !");
	    } finally {
	        if (in != null) {
	            try {
	                in.close();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	        }
	    }
	    return list;
	}

	/**
	 * Compresses leftBitmap at quality 100 to path, creating the file first if it is absent, then
	 * pads the output with zero bytes to a multiple of 4. This keeps the file length aligned for
	 * the 4-byte search in splitFrames.
	 */
	public static void saveAsJpeg(String path, Bitmap leftBitmap,
	        Bitmap rightBitmap) {
	    FileOutputStream fOut = null;
	    File file = new File(path);
	    if (!file.exists()) {
	        try {
	            file.createNewFile();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	    }
	    try {
	        fOut = new FileOutputStream(file);
	        leftBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
	        // Pad the written JPEG to a multiple of 4 bytes
	        int n = (int) fOut.getChannel().size() % 4;
	        if (n != 0) {
	            for (int i = 0; i < 4 - n; i++) {
	                fOut.write((byte) 0);
	            }
	        }
	    } catch (FileNotFoundException e) {
	        e.printStackTrace();
	    } catch (IOException e) {
	        e.printStackTrace();
	    }

	    // fOut is null only when opening the file failed; otherwise flush and close still run
	    // after a write error.
	    if (fOut == null) {
	        return;
	    }
	    try {
	        fOut.flush();
			} catch (IOException e) {
			e.printStackTrace();
		}
	    try {
	        fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private final static byte ZERO = 0;

	/**
	 * Splits an int into 4 bytes, lowest byte first; for example 0x12345678 becomes 78 56 34 12.
	 */
	public static byte[] toLittleEndianBytes(int i) {
	    byte[] b = new byte[4];
	    b[0] = (byte) (i & 0xff);
	    b[1] = (byte) ((i >> 8) & 0xff);
	    b[2] = (byte) ((i >> 16) & 0xff);
	    b[3] = (byte) ((i >>> 24));
	    return b;
	}
}

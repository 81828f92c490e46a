/*
 * Holds, in one shared instance, the identity text fields and up to three photo URIs collected for
 * an ID check, and deletes them again. Callers pick a field by an int type: 1–3 select the front,
 * back and hand photo, 4–6 the ID number, name and extra text, and 10 in clearIdCardInfo clears
 * everything. Photo files are created by createTempFileUri in the directory chosen by getCacheDir.
 * Deletion runs on new background threads that go through the synchronized deletePhoto.
 * encryptBitmapStream turns a loaded bitmap into JPEG bytes, RSA-encrypted when a modulus is
 * given.
 */
package com.alnovia.auth;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.alnovia.roamingpay.account.FlymeEnvironment;
import com.alnovia.roamingpay.softsim.CryptoUtil;
import com.meizu.creator.commons.utils.cache.DiskCacheManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class IdCardInfoStore {

	private String name = "";
	private String idNumber = "";
	private String extraInfo = "";
	/**
	 * The single instance returned by getInstance; its fields are shared by every caller, and only
	 * some accessors are synchronized.
	 */
	private static final IdCardInfoStore INSTANCE = new IdCardInfoStore();

	private Uri frontPicUri;
	private Uri backPicUri;
	private Uri handPicUri;

	private IdCardInfoStore() {
	}

	public static IdCardInfoStore getInstance() {
		return INSTANCE;
	}

	@Override
	public String toString() {
		// Name and ID number go through Logger.mask so the log text hides them; the URIs are
		// printed as they are.
		return "IdCardInfo [name=" + Logger.mask(this.name)+ ", id=" + Logger.mask(this.idNumber)
				+ ", frontPic=" + this.frontPicUri + ", backPicUri=" + this.backPicUri + ", handPic="
				+ this.handPicUri + "]";
	}

	/**
	 * Stores text for type 4 (ID number), 5 (name) or 6 (extra info); any other type, including
	 * the photo types 1–3, is ignored, and photos go through setPhotoUri instead.
	 */
	public void setIdCardInfo(int type, String info) {
		Logger.logDebugIfEnabled("IDCardInfo", "setIdCardInfo() type: " + type + " " + Logger.mask(info));
		switch (type) {
		case 5:
			this.name = info;
			break;
		case 4:
			this.idNumber = info;
			break;
		case 6:
			this.extraInfo = info;
			break;
		}
	}

	public void clearIdCardInfo(int type) {
		if (type == 10) {
			clearAll();
			return;
		}

		// photo stays null for the text types 4–6 and for unknown types, so only types 1–3 reach
		// the deletion thread below.
		Uri photo = null;
		switch (type) {
		case 1:
			photo = this.frontPicUri;
			break;
		case 2:
			photo = this.backPicUri;
			break;
		case 3:
			photo = this.handPicUri;
			break;
		case 4:
			this.idNumber = "";
			break;
		case 5:
			this.name = "";
			break;
		case 6:
			this.extraInfo = "";
			break;
		}

		if (photo == null) {
			return;
		}
		// Copied into a final local so the anonymous Thread can capture it.
		final Uri photoUri = photo;

		// Deletion runs off the calling thread, so this method returns before the file or content
		// row is gone.
		new Thread() {
			@Override
			public void run() {
				IdCardInfoStore.this.deletePhoto(IdCardInfoStore.this.getContentResolver(), photoUri);
			}
		}.start();
	}

	public void clearAll() {
		new Thread() {
			@Override
			public void run() {
				// Removes each direct entry of the cache directory where createTempFileUri puts
				// its files; File.delete does not remove a subdirectory that still holds files.
				File icsDir = IdCardInfoStore.getCacheDir();
				if (icsDir.exists()) {
					File[] tempFiles = icsDir.listFiles();
					if ((tempFiles != null) && (tempFiles.length > 0)) {
						File[] files;
						int j = (files = tempFiles).length;
						for (int i = 0; i < j; i++) {
							File file = files[i];
							file.delete();
						}
					}
				}
				ContentResolver resolver = IdCardInfoStore.this.getContentResolver();
				IdCardInfoStore.this.deletePhoto(resolver, IdCardInfoStore.this.frontPicUri);
				IdCardInfoStore.this.deletePhoto(resolver, IdCardInfoStore.this.backPicUri);
				IdCardInfoStore.this.deletePhoto(resolver, IdCardInfoStore.this.handPicUri);
				// Text fields are reset on the background thread after the photos are deleted, so
				// a read right after clearAll may still see the old values.
				IdCardInfoStore.this.idNumber = (IdCardInfoStore.this.name = IdCardInfoStore.this.extraInfo = "");
			}
		}
		.start();
	}

	public void clearPhotosIfEmpty() {
		if ((this.frontPicUri == null) && (this.backPicUri == null) && (this.handPicUri == null)) {
			clearAll();
		}
	}

	/**
	 * synchronized so deletions from several clearing threads run one at a time; null or empty
	 * URIs are ignored and any exception is swallowed.
	 */
	private synchronized void deletePhoto(ContentResolver resolver, Uri photo) {
		Logger.logDebugIfEnabled("IDCardInfo", "clearPhoto() " + photo);
		if ((photo == null) || (Uri.EMPTY.equals(photo))) {
			return;
		}
		try {
			// file URIs are removed from disk by path; any other URI, such as a content URI, is
			// deleted through the resolver.
			if (isFileUri(photo)) {
				File photoFile = new File(photo.getEncodedPath());
				if (photoFile.exists()) {
					photoFile.delete();
				}
			} else {
				resolver.delete(photo, null, null);
			}
		} catch (Exception ignored) {
		}
	}

	private ContentResolver getContentResolver() {
		return FlymeEnvironment.getAppContext().getContentResolver();
	}

	public synchronized Bitmap loadBitmap(Uri photo) {
		// Returns null for a missing or empty URI without calling the media store.
		if ((photo == null) || (Uri.EMPTY.equals(photo)) || (TextUtils.isEmpty(photo.toString()))) {
			return null;
		}

		return loadBitmapFromUri(getContentResolver(), photo);
	}

	public synchronized Uri getPhotoUri(int type) {
		switch (type) {
		case 1:
			return this.frontPicUri;
		case 2:
			return this.backPicUri;
		case 3:
			return this.handPicUri;
		}
		return null;
	}

	public synchronized String getName() {
		return this.name;
	}

	public synchronized String getIdNumber() {
		return this.idNumber;
	}

  /**
   * Only types 1–3 are stored; the URI is logged through Logger.maskUri.
   */
  public void setPhotoUri(int type, Uri photoUri) {
	  Logger.logDebugIfEnabled("IDCardInfo", "setPhotoUri() type: " + type + " " + Logger.maskUri(photoUri));
    switch (type) {
    case 1:
      this.frontPicUri = photoUri;
      break;
    case 2:
      this.backPicUri = photoUri;
      break;
    case 3:
      this.handPicUri = photoUri;
      break;
    
	}
  }

  /**
   * Returns null when the media store throws IOException.
   */
  public static Bitmap loadBitmapFromUri(ContentResolver resolver, Uri photoUri) {
	  try {
		  return MediaStore.Images.Media.getBitmap(resolver, photoUri);
	  } catch (IOException e) {
		  e.printStackTrace();
	  }
	  return null;
  }
  
  /**
   * Compresses at JPEG quality 100, then encrypts those bytes with RSA/ECB/PKCS1Padding through
   * CryptoUtil when modulus is non-empty. With an empty or null modulus the plain JPEG bytes are
   * returned, and an IllegalStateException from encryption yields null.
   */
  public static InputStream encryptBitmapStream(Bitmap bitmap, String modulus) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    
    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
    try {
      if (!TextUtils.isEmpty(modulus)) {
    	  return  new ByteArrayInputStream(CryptoUtil.encryptWithPublicKeyAndTransform(out.toByteArray(), modulus, "RSA/ECB/PKCS1Padding"));
      }
      return new ByteArrayInputStream(out.toByteArray());
    } catch (IllegalStateException e) {
      return null;
    } finally {
      try {
        out.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Prefers an "icp" folder inside the app's "images" disk cache. Without an app context it falls
   * back to a path under external storage, and to a fixed /sdcard path when external storage gives
   * no path.
   */
  private static File getCacheDir() {
    Context context = FlymeEnvironment.getAppContext();
    if (context != null) {
      String path = DiskCacheManager.getCacheFile(context, "images").getPath();
      return new File(path + "/icp");
    }
    
    File extDir = Environment.getExternalStorageDirectory();
    if (extDir != null) {
      String path = extDir.getPath();
      if (!TextUtils.isEmpty(path)) {
        File cache = new File(path + "/Android/data/com.alnovia.roamingpay/images/icp");
        return cache;
      }
      
    }
    return new File("/sdcard/Android/data/com.alnovia.roamingpay/images/icp");
  }
  
  /**
   * The file name is a type prefix plus the current time in milliseconds: type 2 at 5000 ms gives
   * "125000.jpg". An unknown type adds no prefix. A failure to create the file is only logged, and
   * a file URI for the path is returned anyway.
   */
  public static Uri createTempFileUri(int type) {
    String prefix = "";

    switch (type) {
    case 1:
      prefix = "11";
      break;
    case 2:
      prefix = "12";
      break;
    case 3:
      prefix = "13";
      break;
    }

    String filename = prefix + String.valueOf(System.currentTimeMillis());
    File cacheDir = getCacheDir();
    
    if (!cacheDir.exists()) {
      cacheDir.mkdirs();
    }
    
    String pathName = cacheDir.getPath() + "/" + filename + ".jpg";
    
    File file = new File(pathName);
    try
    {
      file.createNewFile();
    }
    catch (IOException e)
    {
      Logger.logError("IDCardInfo", "getTempFileUri() excp：" + e.toString());
    }
    Uri out = Uri.fromFile(file);
    return out;
  }
  
  private static boolean isFileUri(Uri uri) {
    if (uri != null) {
      String uriStr = uri.toString();
      // Matches any URI string that starts with "file", which covers the file scheme.
      if (uriStr.startsWith("file")) {
        return true;
      }
    }
    return false;
  }

public void clearAndNotify(final boolean notify) {
	// The masked name is read before clearAll, whose thread later empties the name field.
	final String cachedName = Logger.mask(getName());

    if (notify) {
      clearAll();
    }
    
    // The result is delivered on the main thread after this method returns, whether or not the
    // data was cleared.
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        UserInfo.getInstance().onAuthResult(notify, cachedName);
      }
    });
  }
}

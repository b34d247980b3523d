/*
 * Keeps images fetched from URLs as files in the app's cache directory, each named by the MD5 hex
 * of its URL string, and decodes them back into bitmaps. getBitmap reads the cache first and, on a
 * miss, repeats saveToCache followed by getFromCache until a bitmap decodes. The save paths decode
 * the source, then re-encode it with the current compress format and quality through
 * makeFileOutputStream. One MessageDigest is shared by every getFileName call and is guarded by a
 * lock, and files last modified longer ago than the caching period are pruned when opening an
 * output file fails.
 */
package com.sec.android.widget.samsungapps.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ImageFileCache {
	private static final String 	TAG = ImageFileCache.class.getSimpleName();
	private Context 				mContext 		= null;
	private String 					mCacheDirName 	= "";
	private File 					mDirectory 		= null;
	private CompressFormat 			mCompressFormat = CompressFormat.PNG;
	private int 					mImageQuality 	= 100;
	private BitmapFactory.Options 	mBitmapOptions 	= new BitmapFactory.Options();
	private int 					mNetConnectTimeOut 	= 10000;
	private int 					mNetReadTimeOut 	= 10000;
	/*
	 * download repeat count
	 */
	private static final int MAX_REPEAT_COUNT = 3;
	/*
	 * Image caching period (msec)
	 * default : 60 * 60 * 24 * 1000 = 24 hour
	 */
	private long 					mCachingPeriod 	= 60 * 60 * 24 * 1000;

	private MessageDigest mHash = null;
	
	/**
	 * Points the cache at the app's own cache directory and creates it if absent; decoding
	 * defaults to full size (sample size 1) with a 16 KB scratch buffer.
	 */
	public ImageFileCache(Context _context){
		mContext = _context;
		mCacheDirName = mContext.getCacheDir().getAbsolutePath();
		
		mBitmapOptions.inSampleSize = 1;
		mBitmapOptions.inTempStorage = new byte[16 * 1024];
		
		try{
			mDirectory = new File(mCacheDirName);
			if (mDirectory.exists() == false) {
				mDirectory.mkdir();
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
		try {
			mHash = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}
	
	public void setNetworkTimeOut(int _connTimeout, int _readTimeout){
		mNetConnectTimeOut = _connTimeout;
		mNetReadTimeOut = _readTimeout;
	}
	
	/**
	 * The given object is stored as is and used by every later single-argument getFromCache call.
	 */
	public void setBitmapOptions(BitmapFactory.Options _options){
		mBitmapOptions = _options;
	}

	public String getFileName(Uri _imgUri){
		return _imgUri != null ? getFileName(_imgUri.toString()) : null;
	}
	
	public void setCompressFormat(CompressFormat _format){
		mCompressFormat = _format;
	}
	
	public CompressFormat getCompressFormat(){
		return mCompressFormat;
	}
	
	public String getFileName(String _imgUri){
		// The lock keeps update and digest from interleaving across threads on the shared digest;
		// digest also resets it, so each name depends only on its own URL.
		synchronized (mHash) {
			mHash.update(_imgUri.getBytes());
			byte[] messageDigest = mHash.digest();
			BigInteger number = new BigInteger(1, messageDigest);
			String hashText = number.toString(16);

			// BigInteger drops leading zero nibbles, so a digest starting with 0x0A prints 31 hex
			// digits and gets one "0" added, making 32; a digest starting with 0x00 prints 30
			// digits, which is even, so the name stays 30 characters.
			return (hashText.length() % 2 != 0) ? "0" + hashText : hashText;
		}
	}
	
	public Bitmap getBitmap(String _imgUri){
		Bitmap bitmap = null;

		try {
			int repeatCount = 0;
			// A hit returns at once; on a miss the loop makes at most MAX_REPEAT_COUNT (3)
			// download-and-read attempts, so three failures in a row yield null.
			bitmap = this.getFromCache(_imgUri);
			if (bitmap == null) {
				/*
				 * Retry if null bitmap is returned.
				 */
				do {
					this.saveToCache(_imgUri);
					bitmap = this.getFromCache(_imgUri);
					if (bitmap != null) Log.e(TAG, "Image is loaded from url...\n" + _imgUri + "\n" + getFileName(_imgUri));
					repeatCount++;
				} while (bitmap == null && repeatCount < MAX_REPEAT_COUNT);

			} else {
				Log.i(TAG, "Image is loaded from file cache...\n" + getFileName(_imgUri));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return bitmap;
	}
	
	/** 
	 * This function returns a bitmap of cached file.
	 */
	public Bitmap getFromCache(String _strImgUri){
		FileInputStream fis = null;
		String fileName = "";
		if(_strImgUri != null && !"".equals(_strImgUri) )
			fileName = getFileName(_strImgUri);
		Bitmap bitmap = null;
		
    	try{
    		// Decodes with the shared mBitmapOptions, so changes made through setBitmapOptions
    		// affect every later read.
    		fis = new FileInputStream(new File(mDirectory , fileName));
    		if(fis != null){
    			bitmap = BitmapFactory.decodeStream(fis, null, mBitmapOptions);
    		}
    	}
		catch (FileNotFoundException e) {
			Log.w(TAG, "File not found in getFromCache(). Assign Null to download again.");
			/* If image file is not yet created, assign null to image bitmap.*/
			bitmap = null;
		}
		catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
    	finally{
			if(fis != null){
				try {
					fis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
    	}
		
		return bitmap;
	}
	
	/**
	 * 
	 * @param _strUrl : web server url for requested image.
	 * @param _width : bitmap width size
	 * @param _height : bitmap height size
	 * @return : For Resizing image.
	 */
	public Bitmap getFromCache(String _strUrl, int _width, int _height){
		String fileName = getFileName(_strUrl);
		FileInputStream fis = null;
		Bitmap bitmap = null;
		Bitmap src = null;
		// Uses fresh full-size options rather than mBitmapOptions, so this path ignores
		// setBitmapOptions.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		options.inTempStorage = new byte[16 * 1024];
		
    	try{
    		fis = new FileInputStream(new File(mDirectory , fileName));
    		if(fis != null){
    			src = BitmapFactory.decodeStream(fis, null, options);
    		}
    		// Scales to exactly the requested width and height with filtering, without keeping the
    		// aspect ratio.
    		bitmap = Bitmap.createScaledBitmap(src, _width, _height, true);
    	}
		catch (FileNotFoundException e) {
			Log.w(TAG, "File not found in getFromCache(). Assign Null to download again.");
			/* If image file is not yet created, assign null to image bitmap.*/
			bitmap = null;
		}
		catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
    	finally{
			if(fis != null){
				try {
					fis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			/* createScaledBitmap may return the source itself when no scaling is needed. */
			if(src != null && src != bitmap){
				src.recycle();
			}
    	}
		
		return bitmap;
	}
	
	public FileOutputStream makeFileOutputStream(String _strUrl){

		FileOutputStream resultFile = null;
		
		// The target file name comes from getFileName, so a later getFromCache with the same URL
		// string reads this file.
		File cacheFile = new File(mDirectory , getFileName(_strUrl));
		try{
			cacheFile.createNewFile();
			resultFile = new FileOutputStream(cacheFile.getAbsolutePath());
		}
		catch (IOException e) {
			Log.e(TAG, "FileOutputStream IOException occurred...");
			// When the file cannot be created or opened, stale cache entries are pruned and null
			// is returned.
			deleteAllCachedFile();
			resultFile = null;
		}
		catch (Exception e) {
			e.printStackTrace();
			resultFile = null;
		}
		
		return resultFile;
	}
	
	private void deleteAllCachedFile() {
		if (mDirectory != null)
			DeleteRecursive(mDirectory);
		else
			Log.e(TAG, "Cache Directory is not founded...");
	}
	
	void DeleteRecursive(File _fileOrDirectory) {
		if (_fileOrDirectory.isDirectory()) {
			// Children are handled first, so a directory can only be removed once its old contents
			// are gone, because File.delete fails on a non-empty directory.
			for (File child : _fileOrDirectory.listFiles()) {
				DeleteRecursive(child);
			}
		}

		/*
		 * Only entries last modified before (current time - caching period) are deleted.
		 */
		if(_fileOrDirectory.lastModified() < System.currentTimeMillis() - mCachingPeriod){
			// With the default 24-hour period, an entry written 25 hours ago is removed and one
			// written 23 hours ago is kept.
			_fileOrDirectory.delete();
		}
	}
	
	public void saveToCache(String _url){
		InputStream is = null;
		FileOutputStream fos = null; 

    	try{
    		URL myFileUrl = new URL(_url);
    		URLConnection conn = myFileUrl.openConnection();
    		conn.setConnectTimeout(mNetConnectTimeOut);
    		conn.setReadTimeout(mNetReadTimeOut);
    		// Lets the connection use any protocol-level cache, separate from this file cache.
    		conn.setUseCaches(true);
    		is = conn.getInputStream();
    		
    		Bitmap bitmap = BitmapFactory.decodeStream(is);
    		// The output file is created even when decoding returns null, leaving an empty file;
    		// reading it back yields null, so getBitmap tries again.
    		fos = makeFileOutputStream(_url);

    		if (bitmap != null)
    			bitmap.compress(mCompressFormat, mImageQuality, fos);
    	}
    	catch(IOException e){
			Log.w("ImageCache saveToCache", e.toString());
    	}
    	catch(OutOfMemoryError e){
			Log.w(TAG, "saveToCache OutOfMemoryError occurred");
    	}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			try{
				if(is != null)
					is.close();
				if(fos != null)
					fos.close();
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Save to cache with input stream
	 * @param _inputStream
	 * @param _strUrl
	 */
	public void saveToCache(InputStream _inputStream, String _strUrl) {
		FileOutputStream fos = null;
		Bitmap bitmap = null;
		try{
			// The caller's stream is consumed and closed here, so the caller must not reuse it.
			fos = makeFileOutputStream(_strUrl);
			bitmap = BitmapFactory.decodeStream(_inputStream);
			bitmap.compress(mCompressFormat, mImageQuality, fos);
			// Only the written file is kept, so the decoded bitmap is freed at once.
			bitmap.recycle();
		}
		catch (OutOfMemoryError err) {
			err.printStackTrace();
		}
		catch(Exception e){
			e.printStackTrace();
		}
		finally {
			try{
				if(_inputStream != null)
					_inputStream.close();
				if(fos != null)
					fos.close();
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
	}
}

/*
 * Loads, saves, converts and reshapes images for the app. The loaders read from a file path, the
 * cache or files directory, external storage, drawable or raw resources, assets, the class path or
 * the network, and return a Bitmap, Drawable or InputStream, or null when the read fails.
 * getImageFromLocal chains several of them: assets first, then the files directory under the URL's
 * base name, then a download. getImageFromNetAndSave stores that download in the files directory
 * through downImageToAppDataFilesDir and SaveImageToDir, so the next lookup finds it locally. The
 * remaining methods convert between bitmaps, bytes and drawables, or draw scaled, rounded,
 * reflected or shadowed copies, and share no state beyond the log tag.
 */
package cn.ralrato.gosearch.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * @comment: 圖片相關功能封裝類，
 * 在此類中封裝了圖片獲取的，軟件內部存儲相關API
 */
public class ImageUtils{
	private static final String TAG = "ImageUtils";
	/**
	 * @comment: 將Bitmap對象存儲到指定文件夾下
	 * @param bm Bitmap對象
	 * @param aFilePath 文件路徑
	 * @param aFileName 文件名稱
	 */
	public static void SaveImageToDir(Bitmap bm,String aFilePath,String aFileName) {
		// A null bitmap is only logged as a warning; nothing is written and no exception reaches
		// the caller.
		if (bm != null) {
			FileOutputStream fos = null;
			boolean lIsLogData = true;
			try {
				File folder = new File(aFilePath);
				if (folder == null || !folder.exists()) {
					// The directory chain is created before the file so that createNewFile and the
					// stream below have a parent to write into.
					folder.mkdirs();
				}
				File targetFile = new File(aFilePath+"/"+aFileName);
				// An existing file of that name is left untouched and the method returns before
				// writing, so the first image saved under a name stays on disk.
				if (targetFile.exists()){
					if (lIsLogData) {
						return;
					}else {
						return;
					}
				}
				targetFile.createNewFile();
				fos = new FileOutputStream(targetFile);
				// PNG is lossless, so the stored file keeps the bitmap's pixels and alpha.
				bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
			} catch (FileNotFoundException ffne) {
				Log.e(TAG, "FileNotFoundException:" + ffne.getMessage());
			} catch (IOException e) {
				Log.e(TAG,"IOException:" + e.getMessage());
			} catch (Exception e) {
				Log.e(TAG , e.getMessage());
			} finally {
				// The stream is closed in finally so it is released on the success path and after
				// any logged exception.
				if (fos != null) {
					try {
						fos.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			Log.w(TAG , "SaveImageToDir bm is null");
		}
	}

	/**
	 * @comment: 從指定文件夾載入Bitmap對象
	 * @param aFilePath 文件路徑
	 * @return Bitmap 獲取成功，返回Bitmap,否則則返回null
	 */
	public static Bitmap getImageFromDir(String aFilePath) {
		FileInputStream  inStream = null;
		Bitmap bitmap = null;
		try {
			// 在存儲位置中將資料以流的形式載入出來
			if(TextUtils.isEmpty(aFilePath)){
				return bitmap;
			}
			File file = new File(aFilePath);
			inStream = new FileInputStream(file);
			// 將圖片資源轉換成Bitmap對象
			bitmap = BitmapFactory.decodeStream(inStream);
			inStream.close();
			inStream = null;
		} catch (FileNotFoundException e) {
			Log.e(TAG,"FileNotFoundException:" + e.getMessage());
		} catch (Exception e){
			Log.e(TAG,e.getMessage());
		}
		return bitmap;
	}

	/**
	 * @comment: 從緩存文件夾載入Bitmap對象
	 * @param aContext Context
	 * @param aImageName 文件名稱
	 * @return Bitmap 獲取成功，返回Bitmap,否則則返回null
	 */
	public static Bitmap getImageFromCache(Context aContext, String aImageName) {
		// For example, a name of "a.png" becomes the cache directory path followed by "/a.png",
		// and the read is done by getImageFromDir.
		String filePath = aContext.getCacheDir() + "/" + aImageName;
		return getImageFromDir(filePath);
	}

	/**
	 * @comment: 從內置文件夾中載入文件並且返回輸入流
	 * @param aContext Context
	 * @param aImageName 文件名稱
	 * @return InputStream 獲取成功，返回InputStream,否則則返回null
	 */
	public static InputStream getFileStreamFromFilesDir(Context aContext,String aImageName){
		InputStream inStream = null;
		try {
			File file = new File(aContext.getFilesDir()+"/"+aImageName);

			// A missing file gives null instead of a FileNotFoundException; the caller owns any
			// stream returned and must close it.
			if(!file.exists()) {return null ;} ;
			// 在存儲位置中將資料以流的形式載入出來
			inStream = new FileInputStream(file);

		}catch (Exception e){
			Log.e(e.getMessage().toString());
		}
		return inStream;
	}

	/**
	 * @comment: 下載文件到程序文件夾中
	 * @param aContext Context
	 * @param aFileName 文件名稱
	 * @param aUrl 文件網絡地址
	 * @return true 存儲成功，else 存儲失敗
	 */
	public static boolean downFileToAppDataFilesDir(Context aContext,String aFileName,String aUrl){
		// 文件路徑及名字
		if(aUrl == null || (aUrl!=null && aUrl.length()==0)){
			return false;
		}

		// A null or empty name falls back to Common.getPathBaseName of the URL, the same naming
		// that downImageToAppDataFilesDir and getImageFromLocal use.
		if(aFileName == null || (aFileName!=null && aFileName.length() == 0)){
			aFileName = Common.getPathBaseName(aUrl);
		}
		try {
			InputStream is = HttpUtils.doGet(aContext, aUrl);
			String filePath = aContext.getFilesDir()+"/"+aFileName;
			FileUtils.writeInStream(filePath,is);
			// doGet gives null when there is no network or the status is not 200.
			return is != null;
		} catch (Exception e){
			Log.e(TAG, e.getMessage());
		}
		return false;
	}

	/**
	 * @comment: 將Bitmap存儲到程序文件夾中
	 * @param aContext Context
	 * @param bm Bitmap
	 * @param aUrl 原始路徑
	 * @return boolean true:儲存成功,false:儲存失敗
	 */
	public static boolean downImageToAppDataFilesDir(Context aContext,Bitmap bm,
			String aUrl){
		// 文件路徑及名字
		String fileBasename = null;
		if(bm == null){
			Log.w(TAG , " trying to savenull bitmap");
			return false;
		}
		try {
			// The stored name comes from the URL, so getImageFromLocal can later find the image in
			// the files directory from the same URL.
			fileBasename = Common.getPathBaseName(aUrl);
			String path = aContext.getFilesDir().getAbsolutePath();
			SaveImageToDir(bm,path,fileBasename);
			// True when the file is there, also when a file of that name already existed.
			return new File(path, fileBasename).exists();
		} catch (Exception e){
			Log.e(TAG,e.getMessage());
		}
		return false;
	}

	/**
	 * @comment: 從SDCard中載入文件
	 * @param aContext Context
	 * @param aImageName 文件名字
	 * @return Bitmap 獲取成功，返回Bitmap,否則則返回null
	 */
	public static Bitmap getImageFromSDCard(Context aContext,String aImageName) {
		Bitmap bitmap = null;
		try {
			boolean isSDCardExist = Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED);
			// The read is attempted only when external storage is mounted; otherwise the result
			// stays null.
			if(isSDCardExist){
				String filePath = "/sdcard" + "/" + aImageName;
				bitmap = getImageFromDir(filePath);
			}
		} catch (Exception e){
			Log.e(e.getMessage().toString());
		}
		return bitmap;
	}

	/**
	 * @comment: 從資源文件夾下的drawable中載入圖片
	 * @param aContext Context
	 * @param aImageName 圖片名字
	 * @return Bitmap 獲取成功，返回Bitmap,否則則返回null
	 */
	public static Bitmap getImageFromRes(Context aContext,String aImageName) {
		Bitmap bitmap = null;
		try {
			// 根據資源名稱獲取資源ID，再載入Bitmap對象
			int resID = aContext.getResources().getIdentifier(aImageName,
					"drawable", aContext.getPackageName());
			bitmap = BitmapFactory.decodeResource(aContext.getResources(),
					resID);
		} catch (Exception e) {
			Log.e(e.getMessage().toString());
		}
		return bitmap;
	}

	/**
	 * @comment: 通過ClassLoader從類路徑中載入資源並且返回輸入流
	 * @param aContext Context
	 * @param aImageName 圖片名字
	 * @return InputStream 獲取成功，返回InputStream,否則則返回null
	 */
	public static InputStream getInStreamFromSrc(Context aContext,String aImageName) {
		InputStream is = null;
		try {
			is = aContext.getClassLoader().getResourceAsStream(aImageName);
		} catch (Exception e) {

		}
		return is;
	}

	/**
	 * @comment: 從本地軟件Assets中載入圖片並且轉換為InputStream
	 * @param aContext Context
	 * @param aImageName 圖片名字
	 * @return InputStream 獲取成功，返回InputStream,否則則返回null
	 */
	public static InputStream getInStreamFromAssets(Context aContext,String aImageName) {
		InputStream is = null;
		try {
			is = aContext.getResources().getAssets().open(aImageName);
		} catch (Exception e) {
			Log.e(""+e);
		}
		return is;
	}

	/**
	 * @comment: 從本地軟件Raw中載入圖片並且轉換為InputStream
	 * @param aContext Context
	 * @param aImageName 圖片名字
	 * @return InputStream 獲取成功，返回InputStream,否則則返回null
	 */
	public static InputStream getInStreamFromRaw(Context aContext,String aImageName) {
		InputStream is = null;
		try {
			is = aContext.getResources().openRawResource(aContext.getResources().getIdentifier(aImageName,
					"raw", aContext.getPackageName()));
		}catch (Exception e) {}
		return is;
	}

	/**
	 * @Comment: 從網絡獲取圖片並轉成Drawble對象返回
	 * @param aImgUrl 圖片網絡地址
	 * @return Drawable 獲取成功，返回Drawable,否則則返回null
	 */
	public static Drawable getImageFromNet(String aImgUrl) {
		InputStream is = null;
		try {
			is = HttpUtils.doHttpGet(aImgUrl);
			// The whole response is read into memory before decoding, unlike
			// getImageFromNet_Simple, which decodes straight from the stream.
			byte[] imgData = HttpUtils.convertStreamToByte(is);

			Bitmap bmp = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);

			Drawable ret = new BitmapDrawable(bmp);
			return ret;
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e("getImageFromNet",ex.getMessage() + ": "+aImgUrl);
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
			}
		}
		return null;
	}

	/**
	 * @Comment: 從網絡獲取圖片並轉成Drawble對象返回
	 * @param aImgUrl 圖片網絡地址
	 * @return Drawable 獲取成功，返回Drawable,否則則返回null
	 */
	public static Drawable getImageFromNet_Simple(String aImgUrl) {
		InputStream is = null;
		Drawable ret = null;
		try {
			is = HttpUtils.doHttpGet(aImgUrl);
			Bitmap bmp = BitmapFactory.decodeStream(is);

			// A stream that does not decode to a bitmap gives null instead of a Drawable.
			if (bmp != null) {
				ret = new BitmapDrawable(bmp);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e("getImageFromNet",ex.getMessage() + ": "+aImgUrl);
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
			}
		}
		return ret;
	}

	/**
	 * @Comment: 從網絡獲取圖片並存儲到文件夾中
	 * @param aContext Context對象
	 * @param aImgUrl 圖片網絡地址
	 * @return Drawable 獲取成功，返回Drawable,否則則返回null
	 */
	public static Drawable getImageFromNetAndSave(Context aContext,String aImgUrl) {

		// A null or empty URL returns null without any network request.
		if(TextUtils.isEmpty(aImgUrl)){
			return null;
		}
		Drawable lDrawable = null;
		InputStream is = null;
		try {
			is = HttpUtils.doHttpGet(aImgUrl);
			// The bitmap is decoded once and used both for the saved file and for the returned
			// Drawable.
			Bitmap bmp = BitmapFactory.decodeStream(is);

			//將圖片緩存到文件夾中

			downImageToAppDataFilesDir(aContext, bmp, aImgUrl);
			if (bmp != null) {
				lDrawable = new BitmapDrawable(bmp);
			}

		} catch (Exception ex) {
			Log.e(ex.getMessage());
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
			}
		}
		return lDrawable;
	}

	/**
	 * @Comment: 先從Assets獲取本地圖片，不存在時從文件夾中獲取，仍不存在時從網絡獲取並存儲
	 * @param aContext Context對象
	 * @param imgName 本地圖片名字
	 * @param aImageUrl 網絡圖片地址
	 * @return Drawable 獲取成功，返回Drawable,否則則返回null
	 */
	public static Drawable getImageFromLocal(Context aContext,String imgName,String aImageUrl) {
		Drawable drawable;
		try {
		    // 可先獲取圖片(從本地)
			InputStream is = getInStreamFromAssets(aContext,imgName);
			Bitmap bmp;
			if (is != null) {
				bmp = BitmapFactory.decodeStream(is);
				// The assets stream is closed here because getInStreamFromAssets hands ownership
				// to the caller.
				is.close();
				drawable = new BitmapDrawable(bmp);
			}else{
				//如果不存在本地文件則先從文件夾中獲取
				bmp = getImageFromDir(aContext.getFilesDir() + "/" + Common.getPathBaseName(aImageUrl));
				if(bmp != null){
					Log.i(TAG , "get image from file!");
					drawable = new BitmapDrawable(bmp);
				} else {
					//如果當不存在內置文件夾中時，則先獲取網絡圖片，同時存到文件中
					drawable = getImageFromNetAndSave(aContext,aImageUrl);
				}
			}

			return drawable;
		} catch (Exception e) {
			Log.e(e.getMessage());
			return null;
		}
	}

	/**
	 * @Comment: 判斷圖片是否存在於內置文件夾或程序Assets目錄中
	 * @param aContext Context
	 * @param aImageName 圖片名稱
	 * @return boolean 存在返回true,否則返回false
	 */
	public static boolean checkImageExists(Context aContext,String aImageName) {
		boolean existsInFilesDir = false, existsInAssets = false;
		try {
			// Only the base name is compared, both for the files directory and for the assets
			// entries.
			String pathBaseName = Common.getPathBaseName(aImageName);
			File img  = new File(aContext.getFilesDir()+"/"+pathBaseName);
			existsInFilesDir = img.exists();
			//遍歷Assets中的圖片是否存在
			String[] assetsFileArr = aContext.getAssets().list("");
			for(int i = 0;i<assetsFileArr.length;i++){
				String fileName = Common.getPathBaseName(assetsFileArr[i]);
				Log.e(fileName);
				if(fileName.equalsIgnoreCase(pathBaseName)){
					existsInAssets = true;
					break;
				}
			}

		} catch (Exception e){
			Log.e("check whether the image existed failed!"+e);
		}
		// If an exception is caught after the files-directory check, the result still reflects
		// that check.
		return existsInFilesDir||existsInAssets;
	}

	public static byte[] bitmapToBytes(Bitmap bm){
	   	ByteArrayOutputStream baos = new ByteArrayOutputStream();
	   	bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
	   	return baos.toByteArray();
	}

	public static Bitmap bytesToBimap(byte[] b) {
	    // An empty array gives null without decoding; a null array throws on reading length.
	    if (b.length != 0) {
	         return BitmapFactory.decodeByteArray(b, 0, b.length);
	    }else {
	    	return null;
	    }
	}
	/**
	 * @comment: 縮放Bitmap
	 * @param bitmap 需要縮放的
	 * @param width 目標寬度
	 * @param height 目標高度
	 */
	public static Bitmap zoomBitmap(Bitmap bitmap,int width,int height) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Matrix matrix = new Matrix();

		// Each axis is scaled separately, so the aspect ratio may change: a 200x100 bitmap zoomed
		// to 100x100 gives factors 0.5 and 1.0.
		float scaleWidth = ((float)width / w);
		float scaleHeight = ((float)height / h);
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
		return newbmp;
	}

	public static Drawable bitmapToDrawable(Bitmap bm) {
		Drawable drawable = new BitmapDrawable(bm); 
		return drawable;
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();
		// A drawable that is not opaque gets ARGB_8888 so its transparency survives; an opaque one
		// gets RGB_565, which has no alpha channel.
		Bitmap bitmap = Bitmap.createBitmap(w, h,
		drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
					: Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		// The bounds must be set before draw, or the drawable would not fill the new bitmap's w by
		// h area.
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap,float roundPx) {
		Bitmap output = null;
		if(bitmap == null){
			return output;		
		} 
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		output = Bitmap.createBitmap(w, h,
		Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, w, h);
		final RectF rectF = new RectF(rect);
		paint.setAntiAlias(true);
		// The canvas is cleared to fully transparent so that pixels outside the rounded rectangle
		// carry no colour.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		// The rounded rectangle drawn first is combined with the bitmap through the DST_IN mode,
		// so the two are blended only where the shape was painted.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint); 
		return output;
	}

	public static Bitmap createReflectionImageWithOrigin(Bitmap bitmap) {
		Bitmap bitmapWithReflection = null;
		if(bitmap == null){
			return bitmapWithReflection;		
		} 
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();

		Matrix matrix = new Matrix();
		// A scale of -1 on y flips the image vertically, and createBitmap applies it to the bottom
		// half only: rows h/2 to h of the source.
		matrix.preScale(1, -1);
		Bitmap reflectionImage = Bitmap.createBitmap(bitmap, 0, h / 2, w, h / 2, matrix, false);

		// The output holds the original plus half its height for the reflection; for h = 100 it is
		// 150 pixels tall.
		bitmapWithReflection = Bitmap.createBitmap(w, (h + h / 2), Bitmap.Config.ARGB_8888);  
		Canvas canvas = new Canvas(bitmapWithReflection);  
		canvas.drawBitmap(bitmap, 0, 0, null);  //draw origin image

		Paint deafalutPaint = new Paint();
		// A 4-pixel strip is painted with a default Paint between the original and the reflection,
		// which is why the reflection starts at h + 4.
		canvas.drawRect(0, h, w, h + 4, deafalutPaint); 
		canvas.drawBitmap(reflectionImage, 0, h + 4, null); // draw reflection image
		Paint paint = new Paint();  

		// The gradient runs from partly opaque white at the original's bottom edge to fully
		// transparent, and DST_IN applies its alpha to the reflection so it fades out downward.
		LinearGradient shader = new LinearGradient(0, bitmap.getHeight(), 0,  
		bitmapWithReflection.getHeight() + 4, 0x70ffffff, 0x00ffffff, Shader.TileMode.CLAMP);  // draw linearGradient

		paint.setShader(shader);  
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));   
		canvas.drawRect(0, h, w, bitmapWithReflection.getHeight() + 4, paint);   
		return bitmapWithReflection;
	}

	// created a dropshadow bitmap image from the passed in scalable/nonscalable Drawable..
	public static Bitmap drawImageDropShadow(Drawable drawable) {
		Bitmap shadowImage32 = null;
		if(drawable == null){ return shadowImage32;} ; 
		// A blur radius of 5 softens the alpha mask that extractAlpha produces below.
		BlurMaskFilter blurFilter = new BlurMaskFilter(5,
		BlurMaskFilter.Blur.NORMAL);
		Paint shadowPaint = new Paint();
		shadowPaint.setColor(Color.BLACK);
		shadowPaint.setMaskFilter(blurFilter);
	 
		int[] offsetXY = new int[2];
		// The cast requires a BitmapDrawable; any other Drawable type throws ClassCastException
		// here.
		Bitmap image = ((BitmapDrawable)drawable).getBitmap();
		Bitmap shadowImage = image.extractAlpha(shadowPaint, offsetXY);
		// extractAlpha gives an alpha-only bitmap, which is copied to a mutable ARGB_8888 bitmap
		// so a Canvas can draw colour onto it.
		shadowImage32 = shadowImage.copy(
		Bitmap.Config.ARGB_8888, true);
		Canvas c = new Canvas(shadowImage32);
		// draw the original image offset by 5 pixels over its shadow
		c.drawBitmap(image, 5, 5, null);
		return shadowImage32;
	}

	/**
	 * 
	 * @comment:刪除過期的緩存文件
	 * @param dirPath 文件路徑
	 * @param filename 文件名字
	 */
	public static void removeExpiredCacheFile(String dirPath,String filename){
		
		 File file = new File(dirPath,filename);
		 // lastModified and currentTimeMillis are both in milliseconds, so 100000 means the file
		 // is deleted once it is more than 100 seconds old.
		 if(System.currentTimeMillis() - file.lastModified() > 100000){
			 Log.i(TAG, "Clear some expiredcache files ");
			 file.delete();
		 }
	}
}

/*
 * Shows images in ImageViews by checking RAMCache, then FileCache files, and only then downloading
 * on a pool of five threads; a download is written to both caches and posted back through a
 * Handler. imageViews keeps the latest source requested for each view, and a finished download is
 * applied only if it still matches, so a reused view is not overwritten by an older request.
 * Local-file and video-thumbnail loads skip the network step, and imageType decides whether the
 * picture becomes the image or the background.
 */
package bratelin.core.util.image;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.ImageView;

import bratelin.core.util.SDDataUtil;
import bratelin.core.util.VideoThumbNailUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * @function 异步加载图片到ImageView
 * 
 */
public class AsyncImageLoader {

    private Context context = null;
    private final ExecutorService pool;
    /**
     * Keys are held weakly, so an entry goes away once its view is collected; the synchronized
     * wrapper puts writes from load calls and reads in Handler callbacks under one lock.
     */
    Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    /**
     * 0 sets the bitmap as the image drawable, 1 as the view background.
     */
    int imageType = 0;//0：ImageView，1：部件
    private boolean isLoadPicture = true;

	public AsyncImageLoader(Context context) {
		this.context = context;
		pool = Executors.newFixedThreadPool(5);
	}

	/**
	 * 下载图片，并保存到缓存
	 * @param url
	 * @return
	 */
	final Bitmap downloadBitmap(String url, Bitmap.CompressFormat format){
        try {
			// The bitmap goes into RAMCache and then into a FileCache file in the given format; an
			// IOException is printed and null returned.
			Bitmap bitmap=BitmapFactory.decodeStream((InputStream)new URL(url).getContent());
			RAMCache.putBitmap(url, bitmap);
			new FileCache(context).putBitmap(url, bitmap, format);
			return bitmap;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 按指定宽度等比设置高度并加载图片
	 * @param context
	 * @param bitmap
	 * @param imgView
	 */
	private void setBitmap(Context context, Bitmap bitmap, ImageView imgView, int maxWidth){
		int curWidth = bitmap.getWidth();
		int curHeight = bitmap.getHeight();
		ViewGroup.LayoutParams params = imgView.getLayoutParams(); 
		// Keeps the aspect ratio at the given width: a 400×300 bitmap with maxWidth 200 gives
		// 300*200/400 = 150, rounded down by integer division. Only the height is changed, and the
		// view must already have layout params.
		params.height = curHeight * maxWidth / curWidth;
		imgView.setPadding(0, 0, 0, 0);
		imgView.setLayoutParams(params);
		imgView.setImageBitmap(bitmap);
	}
	
	/**
	 * 控制加载图片
	 * @param context
	 * @param isFull
	 * @param bitmap
	 * @param imgView
	 */
	private void setBitmap(Context context, boolean isFull, Bitmap bitmap, ImageView imgView){
		Drawable drawable;
		// Only imageType chooses the target; for type 1 the image drawable is cleared so just the
		// background shows.
		if(imageType == 1){
			drawable = new BitmapDrawable(bitmap);
			imgView.setBackgroundDrawable(drawable);
			imgView.setImageDrawable(null);
		}
		else{
			drawable = new BitmapDrawable(bitmap);
			imgView.setImageDrawable(drawable);
		}
	}
	
	/**
	 * 依次从内存、本地缓存获取图片
	 * @param url
	 * @return
	 */
	public Bitmap getBitmap(String url, boolean isFull, Bitmap.CompressFormat format){
		Bitmap bitmap = RAMCache.getBitmap(url);
		// Without a context the file cache is skipped, so only a memory hit or null comes back.
		if(context != null && bitmap == null) 
			bitmap = new FileCache(context).getBitmap(url, isFull, format);
		return bitmap;
	}

    /**
     * 从本地或网络获取图片，并给imageview赋值
     * @param context
     *              Context上下文
     * @param url
     *              图片路径
     * @param imageView
     *              imageView
     */
	public void loadBitmap(Context context, String url,ImageView imageView, int maxWidth, Bitmap.CompressFormat format) {
        try {
            // Each call replaces the stored context, which later downloads use to build their
            // FileCache.
            this.context = context;
            // This mapping lets a download queued for an earlier URL be dropped when it finishes.
            imageViews.put(imageView, url);
            imageView.setTag(url);
            Bitmap bitmap = RAMCache.getBitmap(url);//先进行内存查询
            // With a null context nothing is shown or queued, though the view is already mapped to
            // the url.
            if(context != null){
                if (bitmap != null && imageView.getTag().equals(url)) {//内存查询到，且imageview的标签未改变
                    setBitmap(context, bitmap, imageView, maxWidth);
                } else {
                    // This overload always reads the file copy with isFull true, then falls back
                    // to a download sized to maxWidth.
                    bitmap = new FileCache(context).getBitmap(url, true, format);//缓存读取
                    if (bitmap != null && imageView.getTag().equals(url))//缓存读取到，且imageview的标签未改变
                        setBitmap(context, bitmap, imageView, maxWidth);
                    else {//从网络加载
                        queueJob(url, imageView, maxWidth, format);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 从本地或网络获取图片，并给imageview赋值
     * @param context
     *        Context上下文
     * @param isFull
     *        是否全屏显示
     * @param url
     *        图片路径
     * @param imageView
     *        imageView
     */
    public void loadBitmap(Context context, boolean isFull, String url, ImageView imageView, Bitmap.CompressFormat format) {
        try {
            this.context = context;
            imageViews.put(imageView, url);
            imageView.setTag(url);
            Bitmap bitmap = RAMCache.getBitmap(url);//先进行内存查询
            if(context != null){
                if (bitmap != null && imageView.getTag().equals(url)) {//内存查询到，且imageview的标签未改变
                    setBitmap(context, isFull, bitmap, imageView);
                } else {
                    bitmap = new FileCache(context).getBitmap(url, isFull, format);
                    if (bitmap != null && imageView.getTag().equals(url))
                        setBitmap(context, isFull, bitmap, imageView);
                    else {//从网络加载
                        queueJob(url, imageView, format);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 从本地获取图片，并给imageview赋值
     * @param context
     *        Context上下文
     * @param isFull
     *        是否全屏显示
     * @param path
     *        图片路径
     * @param imageView
     *        imageView
     */
    public void loadLoaclBitmap(Context context, boolean isFull, String path, ImageView imageView, Bitmap.CompressFormat format) {
        try {
            this.context = context;
            imageViews.put(imageView, path);
            imageView.setTag(path);
            Bitmap bitmap = RAMCache.getBitmap(path);//先进行内存查询
            if(context != null){
                if (bitmap != null && imageView.getTag().equals(path)) {//内存查询到，且imageview的标签未改变
                    setBitmap(context, isFull, bitmap, imageView);
                } else {
                    // Local files are decoded from the path by PictureHelper; if that gives null
                    // the view keeps what it already showed.
                    bitmap = PictureHelper.getImage(path, isFull, format);//压缩获取本地图片
                    if (bitmap != null && imageView.getTag().equals(path))//从本地加载
                        setBitmap(context, isFull, bitmap, imageView);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载视频截图到imageview
     * @param context
     *        Context上下文
     * @param path
     *        视频路径
     * @param imageView
     *        imageView
     */
    public void loadVideoBitmap(Context context, String path, ImageView imageView) {
        try {
            this.context = context;
            imageViews.put(imageView, path);
            imageView.setTag(path);
            Bitmap bitmap = RAMCache.getBitmap(path);//先进行内存查询
            if(context != null){
                if (bitmap != null && imageView.getTag().equals(path)) {//内存查询到，且imageview的标签未改变
                    setBitmap(context, true, bitmap, imageView);
                } else {
                    ContentResolver cr = context.getContentResolver();
                    // The thumbnail is read through the ContentResolver and kept in RAMCache under
                    // the video path, so the next call for that path is a memory hit.
                    bitmap = VideoThumbNailUtil.getVideoThumbnail(cr, path);
                    RAMCache.putBitmap(path, bitmap);
                    setBitmap(context, true, bitmap, imageView);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	public void queueJob(final String url, final ImageView imageView, final int maxWidth, final Bitmap.CompressFormat format) {
		if(isLoadPicture){
			// The Handler binds to the Looper of the thread calling queueJob, so this must run on
			// a thread with a Looper, normally the UI thread, where handleMessage then touches the
			// view.
			final Handler handler = new Handler() {
				public void handleMessage(Message message) {
					String tag = imageViews.get(imageView);
					// Example: a list row asks for a.png, is reused and asks for b.png before
					// a.png arrives; the map now holds b.png, so the a.png result is dropped.
					if (tag != null && tag.equals(url)) {
						// A failed download sends null, which leaves the view unchanged.
						if (message.obj != null) {
							setBitmap(null, (Bitmap) message.obj, imageView, maxWidth);
						}
					}
				}
			};
			pool.submit(new Runnable() {
				@Override
				public void run() {
					// Runs on a pool thread, so the network read and file write stay off the
					// Handler's thread.
					Bitmap bmp = downloadBitmap(url, format);
					Message message = Message.obtain();
					message.obj = bmp;
					handler.sendMessage(message);
				}
			});
		}
	}
	
    public void queueJob(final String url, final ImageView imageView, final Bitmap.CompressFormat format) {
		if(isLoadPicture){
			final Handler handler = new Handler() {
				public void handleMessage(Message message) {
					// imageType is read when the message arrives, so a setImageType call made
					// while the download runs still applies.
					String tag = imageViews.get(imageView);
					if (tag != null && tag.equals(url)) {
						if (message.obj != null) {
							Drawable drawable;
							if(imageType == 1){
								drawable = new BitmapDrawable((Bitmap) message.obj);
								imageView.setBackgroundDrawable(drawable);
							}
							else{
								drawable = new BitmapDrawable((Bitmap) message.obj);
								imageView.setImageDrawable(drawable);
							}								
						}
					}
				}
			};
			pool.submit(new Runnable() {
				@Override
				public void run() {
					Bitmap bmp = downloadBitmap(url, format);
					Message message = Message.obtain();
					message.obj = bmp;
					handler.sendMessage(message);
				}
			});
		}
	}

	/**
	 * 删除指定路径下的缓存图片
	 * @param context Context
	 * @param filePath 文件路径
     */
	public void removeCacheBitmap(Context context, String filePath){
		// Clears both the file named after filePath and the memory entry, so the next load for
		// that path goes back to the network.
		SDDataUtil.DeleteFile(new FileCache(context).getFile(filePath));
		RAMCache.removeBitmap(filePath);
	}
	
	/**
	 * 设置加载类型
	 * @param type 0:默认 1：部件
     */
	public void setImageType(int type){
		imageType = type;
	}
}

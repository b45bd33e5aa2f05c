/*
 * Share requests from the framework go to Facebook share dialogs: the link type shows a link-share
 * dialog on the plugin's activity, the picture type loads an image from a content URI and shows a
 * photo-share dialog on the camera activity, and any other type only logs its fields in debug
 * mode. Each call builds its own ShareDialog and CallbackManager, so no share state is kept
 * between calls. All three Facebook result handlers are empty, so success, cancel and error look
 * the same to the caller. The channel name set in the constructor is the tag for every debug log
 * line.
 */
package sdkplugin.framework.protocol;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.dorrolin.game.CameraActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import fendebex.framework.enumtype.ShareType;
import fendebex.framework.protocol.FendeBexShare;

//////////////////////////////////////////////////////////////////////////////
// 分享插件
//////////////////////////////////////////////////////////////////////////////
public final class PluginShare extends FendeBexShare 
{
    public PluginShare()
    {
        
        // The channel name is used as the Log tag for the debug output in share.
        _channelName = "obmevio";
        
    }
        
    //////////////////////////////////////////////////////////////////////////
    // 取插件版本
    @Override
    public String getPluginVersion()
    {
        
        return "2.2";
        
    }
    
    //////////////////////////////////////////////////////////////////////////
    // 释放资源
    @Override
    public void releaseData()
    {
        
        // No share-specific resources are held, because dialogs are created per call, so only the
        // base class cleanup runs.
        super.releaseData();
        
    }
    
    //////////////////////////////////////////////////////////////////////////
    // 调分享接口
    @Override
    public void share(ShareType type, final HashMap<String, String> info)
    {
    	// The link branch never reads info: the shared URL is fixed in the code, so every link
    	// share posts the same page.
    	if (ShareType.kShareTypeFacebookForLink == type) {
			
			ShareDialog shareDialog;
			
			shareDialog = new ShareDialog(_activity);
			
			CallbackManager callbackManager;
			
			callbackManager = CallbackManager.Factory.create();
			
			// Both Facebook branches pass the same request code 10001; the handlers do nothing, so
			// the share result is not reported back to the game.
			shareDialog.registerCallback(callbackManager,
					new FacebookCallback<Sharer.Result>() {
						
						@Override
						public void onSuccess(Sharer.Result result) {
							
						}
						
						@Override
						public void onCancel() {
							
						}
						
						@Override
						public void onError(FacebookException error) {
							
						}
						
					}, 10001);
			
			// When canShow returns false, the call ends with nothing shown and nothing logged.
			if (ShareDialog.canShow(ShareLinkContent.class)) {
				
				ShareLinkContent content;
				
				Uri uri = Uri
						.parse("https://www.facebook.com/example.game.page/");
				
				content = new ShareLinkContent.Builder().setContentUrl(uri)
						.build();
				
				shareDialog.show(content);
				
			}
			
		} else if(ShareType.kShareTypeFacebookForPic == type){

			// Only an IOException from opening or closing the image stream is caught; it is printed
			// and the share is dropped.
			try {  
				
				// The photo dialog is attached to the camera activity rather than to _activity;
				// when GetCameraActivity returns null, the request is dropped without any log.
				CameraActivity caAct = CameraActivity.GetCameraActivity();
				if(caAct!=null){
					
					ShareDialog shareDialog;
					
					shareDialog = new ShareDialog(caAct);
					
					CallbackManager callbackManager;
					
					callbackManager = CallbackManager.Factory.create();
					
					shareDialog.registerCallback(callbackManager,
							new FacebookCallback<Sharer.Result>() {
								
								@Override
								public void onSuccess(Sharer.Result result) {
									
								}
								
								@Override
								public void onCancel() {
									
								}
								
								@Override
								public void onError(FacebookException error) {
									
								}
								
							}, 10001);
					
					if (ShareDialog.canShow(SharePhotoContent.class)) {
						
						SharePhotoContent content;
						
						ContentResolver cr = caAct.getContentResolver();
						// The image URI string comes from the "imageuri" key of info and is opened
						// through the camera activity's ContentResolver.
						Uri originalUri = Uri.parse(info.get("imageuri"));
						InputStream imageStream = cr.openInputStream(originalUri);
						Bitmap originalBitmap = BitmapFactory.decodeStream(imageStream);
						// The stream can be closed right after decoding because the image is then
						// held as a Bitmap, which is all the photo builder needs.
						imageStream.close();
						
						
						// The photo is passed as an in-memory Bitmap, not a URI, so the whole
						// decoded image stays in memory while the dialog is built and shown.
						SharePhoto photo = new SharePhoto.Builder().setBitmap(originalBitmap).build();
						
						content = new SharePhotoContent.Builder().addPhoto(photo).build();
						
						shareDialog.show(content);
						
					}
					
				}
				
			} catch (IOException e) {  
				
				e.printStackTrace();  
				
			}

		} else
		
        {
            
            // Any other share type performs no share at all; it only logs what it received, and
            // only in debug mode.
            if (_isDebugMode)
            {
                
                Log.d(_channelName, "call share");
                
            }
            
            // A null info skips the field reads, so nothing after "call share" is logged.
            if ( null != info )
            {
                
                // The five values read here are used only for the debug logs below; none of them
                // reaches any SDK.
                String str_title = info.get("title");                 //分享标题
                String str_subTitle = info.get("subTitle");         //分享子标题
                String str_content = info.get("content");             //分享内容
                String str_link = info.get("link");                 //分享链接
                String str_picUrl = info.get("picUrl");             //分享图片链接
                
                
                if (_isDebugMode)
                {
                    
                    // Each field logs "name: null" when its key is missing and "name: value"
                    // otherwise, for example a link of "abc" logs "link: abc".
                    if (null == str_title)
                    {
                        
                        Log.d(_channelName, "title: null");
                        
                    }
                    else
                    {
                        
                        Log.d(_channelName, "title: " + str_title);
                        
                    }
                    
                    if (null == str_subTitle)
                    {
                        
                        Log.d(_channelName, "subTitle: null");
                        
                    }
                    else
                    {
                        
                        Log.d(_channelName, "subTitle: " + str_subTitle);
                        
                    }
                    
                    if (null == str_content)
                    {
                        
                        Log.d(_channelName, "content: null");
                        
                    }
                    else
                    {
                        
                        Log.d(_channelName, "content: " + str_content);
                        
                    }
                    
                    if (null == str_link)
                    {
                        
                        Log.d(_channelName, "link: null");
                        
                    }
                    else
                    {
                        
                        Log.d(_channelName, "link: " + str_link);
                        
                    }
                    
                    if (null == str_picUrl)
                    {
                        
                        Log.d(_channelName, "picUrl: null");
                        
                    }
                    else
                    {
                        
                        Log.d(_channelName, "picUrl: " + str_picUrl);
                        
                    }
                    
                }
                
            }
            
        }
        
    }
    
}

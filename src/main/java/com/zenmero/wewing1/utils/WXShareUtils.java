/*
 * Builds WeChat share requests for text, a single image, music, video and web links, and sends
 * them through an IWXAPI. Helpers also post several downloaded images to WeChat's timeline screen
 * by intent, check whether a package is installed and open an official-account profile. share()
 * picks a builder by the bean's type string on a new thread. Each builder fills a WXMediaMessage,
 * may download an image and scale it into an 80x80 thumbnail, then passes the request to send(),
 * which sets the scene and calls sendReq. bmpToByteArray supplies the PNG bytes for thumbnails and
 * embedded images. The class holds no state.
 */
package com.zenmero.wewing1.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.zenmero.wewing1.bean.WXShareBean;
import com.tencent.mm.opensdk.modelbiz.JumpToBizProfile;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 微信分享相关类，共用
 */

public class WXShareUtils {

    /**
     * Returns immediately; the bean's fields are read later on the worker thread, and scene is
     * passed through to send() unchanged.
     */
    public static void share(final IWXAPI api, final WXShareBean bean, final int scene)

    {
        // The builders may open URL streams, which Android does not allow on the main thread, so
        // the dispatch runs on a new thread for each call; the caller gets no result or error
        // back.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Types are compared as strings with the constant first, so a null or unknown
                // type, like "6", sends nothing.
                if("1".equals(bean.getType())){  //本地文字
                    shareText(api, bean.getText(), scene);
                } else if("2".equals(bean.getType())){  //图片
                    sharePic(api, bean.getPic_source(), bean.getPic_url(), scene);
                } else if("3".equals(bean.getType())){  //音频
                    shareMusic(api,bean.getLinkUrl(),bean.getTitle(),bean.getDescription(),bean.getThumbImgUrl(),scene);
                } else if("4".equals(bean.getType())){  //视频
                    shareVideo(api,bean.getLinkUrl(),bean.getTitle(),bean.getDescription(),bean.getThumbImgUrl(),scene);
                } else if("5".equals(bean.getType())){  //网页链接
                    shareWeb(api,bean.getLinkUrl(),bean.getTitle(),bean.getDescription(),bean.getThumbImgUrl(),scene);
                } else if("6".equals(bean.getType())){  //跳转小程序

                }
            }
        }).start();

    }

    /** 1、分享文本
     *
     * @param api
     * @param text
     * @param scene
     */
    public static void shareText(IWXAPI api, String text, int scene){
        // Null or empty text sends nothing; the same text also serves as the message description.
        if(!TextUtils.isEmpty(text)){
            WXTextObject textObj = new WXTextObject();
            textObj.text = text;
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = textObj;
            msg.description = text;

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("text");
            req.message = msg;
            send(api, scene, req);
        }
    }

    /**
     * 2、分享本地或者网络图片
     * @param api
     * @param source
     * @param scene
     * @param pic_url
     */
    public static void sharePic(IWXAPI api, String source, String pic_url, int scene){
        // Nothing is sent when pic_url is empty or the bitmap cannot be decoded. With source "1"
        // the image is read from a local path and that path is handed to WeChat. With "2" the URL
        // is downloaded and the full image bytes are embedded. Any other source sends nothing.
        if(!TextUtils.isEmpty(pic_url)){
            WXImageObject imgObj = new WXImageObject();
            WXMediaMessage msg = new WXMediaMessage();

                    Bitmap bmp = null;
                    Bitmap thumbBmp = null;
                    if("1".equals(source)){  //本地
                        bmp = BitmapFactory.decodeFile(pic_url);
                        if (bmp == null) {
                            return;
                        }
                        // Scaled to exactly 80x80 whatever the aspect ratio, so a 400x200 picture
                        // is squeezed into a square thumbnail.
                        thumbBmp = Bitmap.createScaledBitmap(bmp, 80, 80, true);
                        // For a local picture, only the path goes into the image object, not the
                        // image bytes.
                        imgObj.setImagePath(pic_url);
                    } else if("2".equals(source)){  //网络
                        try {
                            InputStream in = new URL(pic_url).openStream();
                            bmp = BitmapFactory.decodeStream(in);
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (bmp == null) {
                            return;
                        }
                        thumbBmp = Bitmap.createScaledBitmap(bmp, 80, 80, true);
                        // The full bitmap is PNG-encoded into imageData, and bmpToByteArray
                        // recycles bmp here because needRecycle is true.
                        imgObj.imageData = bmpToByteArray(bmp, true);
                    } else {
                        return;
                    }

                    bmp.recycle();
                    // bmpToByteArray also recycles the thumbnail once its bytes have been taken.
                    msg.thumbData = bmpToByteArray(thumbBmp, true);  // 设置缩略图
                    msg.mediaObject = imgObj;

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = buildTransaction("img");
                    req.message = msg;
                    send(api, scene, req);
        }
    }

    /**
     * 3、朋友圈分享多图
     * @param context
     * @param pics
     * @param description
     */
    public static void sharePic(Context context, ArrayList<String> pics, String description) {

        Intent intent = new Intent();
        ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
        intent.setComponent(comp);
        intent.setAction(Intent.ACTION_SEND_MULTIPLE); // 发送多张图片
        intent.setType("image/*"); // 图片类型
        ArrayList<Uri> imageUris = new ArrayList<Uri>();
        // saveImg downloads and writes every picture before the intent is built, so this call
        // blocks, and only the files that were saved are attached.
        ArrayList<File> files=saveImg(pics);
        for (File f : files) {
            imageUris.add(Uri.fromFile(f));
        }
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
        intent.putExtra("Kdescription", description);
        context.startActivity(intent);

    }

    /**
     * 用于朋友圈分享多图，图片保存本地
     * @param list
     * @return
     */
    public static ArrayList<File> saveImg(List<String> list) {
        ArrayList<File> files=new ArrayList<File>();
        // Pictures go into a bk/sharePic folder on external storage, which is created along with
        // any missing parents on first use.
        File file = new File(Environment.getExternalStorageDirectory().toString()+"/bk/sharePic");
        if (!file.exists()) {
            file.mkdirs();
        }
        Bitmap bm = null;
        BufferedOutputStream bos = null;

        // One try covers the whole loop, so the first IOException stops the batch. Files saved
        // before it are still returned, and the remaining URLs are skipped. A URL whose content is
        // no picture is skipped alone.
        try {
            for(int i=0;i<list.size();i++) {
                // Each name joins the current millis and the loop index, for example
                // <millis>_2.jpg for the third URL, so pictures saved in the same millisecond
                // still get different names.
                File filePic = new File(file,System.currentTimeMillis()+"_"+i+".jpg");
                InputStream in = new URL(list.get(i)).openStream();
                bm = BitmapFactory.decodeStream(in);
                // The input stream is closed before the null check, so a URL whose content cannot
                // be decoded leaves no stream open.
                in.close();
                if (bm == null) {
                    continue;
                }
                bos = new BufferedOutputStream(new FileOutputStream(filePic));
                // JPEG at quality 100, the highest value the encoder accepts.
                bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                files.add(filePic);
                // The bitmap is no longer needed once compress has written it into the stream.
                bm.recycle();
                bos.flush();
                bos.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return files;
    }

    /**
     * 4、分享音乐
     * @param api
     * @param musicUrl
     * @param scene
     */
    public static void shareMusic(final IWXAPI api, final String musicUrl, final String title, final String description, final String thumbImgUrl,final int scene){
        WXMusicObject music = new WXMusicObject();
        // The link is set as musicUrl; the title, description and thumbnail are optional extras on
        // the message.
        music.musicUrl = musicUrl;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = music;
        msg.title = title;
        msg.description = description;
        //若分享网络图片
        if(!TextUtils.isEmpty(thumbImgUrl)){
            Bitmap bmp = null;
            try {
                // The thumbnail is downloaded on the calling thread. A failed download or an image
                // that cannot be decoded only leaves thumbData unset, and the music link is still
                // sent.
                InputStream in = new URL(thumbImgUrl).openStream();
                bmp = BitmapFactory.decodeStream(in);
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (bmp != null) {
                // Stretched to exactly 80x80 and PNG-encoded; the thumbnail is then recycled
                // inside bmpToByteArray.
                Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 80, 80, true);
                bmp.recycle();
                msg.thumbData = bmpToByteArray(thumbBmp, true);
            }
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("music");
        req.message = msg;
        send(api, scene, req);

    }

    /**
     * 5、分享视频
     * @param api
     * @param linkUrl
     * @param title
     * @param description
     * @param thumbImgUrl
     * @param scene
     */
    public static void shareVideo(final IWXAPI api, final String linkUrl, final String title, final String description, final String thumbImgUrl, final int scene){
        WXVideoObject video = new WXVideoObject();
        video.videoUrl = linkUrl;

        // The video object is passed to the constructor, which sets mediaObject, rather than being
        // assigned afterwards as in shareMusic.
        WXMediaMessage msg = new WXMediaMessage(video);
        msg.title = title;
        msg.description = description;
        //若分享网络图片
        if(!TextUtils.isEmpty(thumbImgUrl)){
            Bitmap bmp = null;
            try {
                // The thumbnail is handled as in shareMusic: any failure drops only the thumbnail,
                // not the share.
                InputStream in = new URL(thumbImgUrl).openStream();
                bmp = BitmapFactory.decodeStream(in);
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (bmp != null) {
                Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 80, 80, true);
                bmp.recycle();
                msg.thumbData = bmpToByteArray(thumbBmp, true);
            }
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("video");
        req.message = msg;
        send(api, scene, req);
    }

    /**
     * 6、分享网页链接
     * @param api
     * @param webUrl
     * @param title
     * @param description
     * @param thumbImgUrl
     * @param scene
     */
    public static void shareWeb(final IWXAPI api, final String webUrl, final String title, final String description, final String thumbImgUrl, final int scene){
        WXWebpageObject web = new WXWebpageObject();
        web.webpageUrl = webUrl;

        WXMediaMessage msg = new WXMediaMessage(web);
        msg.title = title;
        msg.description = description;
        //若分享网络图片
        if(!TextUtils.isEmpty(thumbImgUrl)){
            Bitmap bmp = null;
            try {
                // The thumbnail is handled as in shareMusic and shareVideo: downloaded here,
                // stretched to 80x80 and dropped silently on failure.
                InputStream in = new URL(thumbImgUrl).openStream();
                bmp = BitmapFactory.decodeStream(in);
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (bmp != null) {
                Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 80, 80, true);
                bmp.recycle();
                msg.thumbData = bmpToByteArray(thumbBmp, true);
            }
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        send(api, scene, req);

    }

    /**
     * 7、跳转到小程序（空实现）
     * @param api
     * @param webUrl
     * @param userName
     * @param path
     * @param title
     * @param description
     * @param thumbImgUrl
     * @param scene
     */
    public static void shareWebApp(final IWXAPI api, final String webUrl, final String userName, final String path, final String title, final String description, final String thumbImgUrl, final int scene)
    {
    }

    private static void send(IWXAPI api, int scene, SendMessageToWX.Req req){
        // Maps the caller's scene code onto the SDK constants: 1 is chat, 2 is timeline and 3 is
        // favourites, while anything else, such as 0, falls back to chat.
        switch (scene){
            case 1:
                req.scene = SendMessageToWX.Req.WXSceneSession;
                break;
            case 2:
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                break;
            case 3:
                req.scene = SendMessageToWX.Req.WXSceneFavorite;
                break;
            default:
                req.scene = SendMessageToWX.Req.WXSceneSession;
                break;
        }

        // The boolean returned by sendReq is not kept, so none of the share methods report whether
        // WeChat accepted the request.
        api.sendReq(req);
    }

    private static String buildTransaction(final String type) {
        // Puts the type before the current millis, so "img" gives "img" followed by the millis
        // digits, while a null type gives only the digits.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect. compress must run before
        // the optional recycle, which would otherwise leave no pixels to encode.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        // Closing a ByteArrayOutputStream does nothing, so taking the bytes before the close loses
        // nothing.
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 检查应用是否安装，未安装则打开应用市场，没有应用市场则打开浏览器，如果没有浏览器则吐司提示
     * @param context
     * @param packageName
     * @param url
     * @return
     */
    public static boolean checkPackageInstalled(Context context, String packageName, String url) {
        // Returns true only when the package is installed. When it is not installed the result is
        // false, even if a store or browser page was opened.
        boolean isExist = false;
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);// 如果没找到，那么就会抛出NameNotFoundException
            isExist = true;
        } catch (PackageManager.NameNotFoundException e) {
            //市场
            try {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("market://details?id=" + packageName));
                context.startActivity(i);
            } catch (Exception e1) {
                //去浏览器下载
                try {
                    Intent it = new Intent(Intent.ACTION_VIEW);
                    it.setData(Uri.parse(url));
                    // If nothing handles url either, the failure is shown only as a toast.
                    context.startActivity(it);
                } catch (Exception e2) {
                    Toast.makeText(context, "您的手机上没有没有应用市场也没有浏览器，想办法安装微信吧", Toast.LENGTH_LONG).show();
                }
            }
        }
        return isExist;
    }

    /**
     * 跳转到微信公众号资料页
     * @param api
     */
    public static void jumpToWx(IWXAPI api){
        JumpToBizProfile.Req req = new JumpToBizProfile.Req();
        // The profile id is fixed in the code, so every call opens the same account profile; the
        // result of sendReq is not checked.
        req.toUserName = "gh_example000000";
        req.profileType = 0;
        req.extMsg = "extMsg";
        api.sendReq(req);
    }
}

/*
 * Renders the signed-in user's account type, ID and recover code onto a full-screen bitmap, with
 * optional cropped background, frame image and input-row images. Layout comes from dimension
 * resources, and text is drawn through drawCenteredText, so each y value passed in is a vertical
 * center rather than a baseline. loadAssetBitmap and centerCropBitmap are standalone helpers, and
 * drawRecoverCard uses the crop helper for the background.
 */
package com.obmevio.android.utility;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;

import com.obmevio.android.R;
import com.obmevio.android.WGSDK;
import com.obmevio.android.auth.model.UserSession;

import java.io.IOException;
import java.io.InputStream;

public class RecoverCardRenderer {
    /**
     * With no background, the card starts as a transparent screen-sized bitmap. Otherwise the
     * background is center-cropped to the screen size.
     */
    public static Bitmap drawRecoverCard(Context context, @Nullable Bitmap background) {
        UserSession session = WGSDK.get().getUserContext();
        // System display metrics give the full physical screen size regardless of the given
        // context.
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        Resources resources = context.getResources();

        Paint p = new Paint();
        p.setColor(Color.WHITE);
        p.setTextSize(context.getResources().getDimension(R.dimen.normal_text_size));

        Bitmap bitmap;
        if (background == null) {
            bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = centerCropBitmap(background, metrics.widthPixels, metrics.heightPixels);
        }

        Canvas c = new Canvas(bitmap);

        int left;
        int top;

        // The frame is a square centered on the screen. With a width of 1080 and frameSize 900,
        // left is (1080-900)/2 = 90.
        Bitmap frame = BitmapFactory.decodeResource(resources, R.drawable.detail_window_bg);
        int frameSize = resources.getDimensionPixelSize(R.dimen.frame_size);
        left = (metrics.widthPixels - frameSize) / 2;
        top = (metrics.heightPixels - frameSize) / 2;
        Rect frameRect = new Rect(left, top, left + frameSize, top + frameSize);
        c.drawBitmap(frame,
                new Rect(0, 0, frame.getWidth(), frame.getHeight()),
                frameRect,
                p);

        int titleHeight = resources.getDimensionPixelSize(R.dimen.back_button_size);
        int verticalPadding = resources.getDimensionPixelSize(R.dimen.back_button_top);
        int topPadding = resources.getDimensionPixelSize(R.dimen.frame_title_top);
        int paddingLeft = resources.getDimensionPixelSize(R.dimen.padding);
        int yPos = top + topPadding;
        // The title starts past a back-button-sized gap plus two paddings from the frame's left
        // edge.
        int xPos = left + titleHeight + 2 * paddingLeft;
        drawCenteredText(c, context.getString(R.string.wgstring_show_recover), xPos, yPos + titleHeight/2, p);

        Bitmap input_black = BitmapFactory.decodeResource(resources, R.drawable.input_black);
        int space = resources.getDimensionPixelSize(R.dimen.space);
        int space3 = resources.getDimensionPixelSize(R.dimen.space3);
        int height = resources.getDimensionPixelSize(R.dimen.input_height);
        Rect src = new Rect(0, 0, input_black.getWidth(), input_black.getHeight());
        // The first row spans the frame's width minus space on each side and sits below the title
        // area.
        Rect dst = new Rect(left + space, top + verticalPadding + titleHeight + space3,
                left - space + frameSize, top + verticalPadding + titleHeight + space3 + height);
        c.drawBitmap(input_black, src, dst, p);
        drawCenteredText(c, context.getString(R.string.wgstring_account_type) + "：" + session.getAccountDisplayName(),
                dst.left + paddingLeft, dst.top + height / 2, p);

        // Each later row moves down by one row height plus space2, and the same rectangle is
        // reused for it.
        int space2 = resources.getDimensionPixelSize(R.dimen.space2);
        dst.top += height + space2;
        dst.bottom += height + space2;
        c.drawBitmap(input_black, src, dst, p);
        drawCenteredText(c, "ID：" + session.getAccount(), dst.left + paddingLeft, dst.top + height/2, p);

        dst.top += height + space2;
        dst.bottom += height + space2;
        c.drawBitmap(input_black, src, dst, p);
        drawCenteredText(c, context.getString(R.string.wgstring_recover_code) + "：" + session.getPassword(),
                dst.left + paddingLeft, dst.top + height/2, p);

        return bitmap;
    }

    /**
     * Tries the path as given, then with ".png", then with ".jpg". It returns null when none of
     * them opens, and also when the opened data cannot be decoded.
     */
    public static Bitmap loadAssetBitmap(Context context, String path) {
        Bitmap bitmap = null;
        AssetManager assetManager = context.getAssets();
        try {
            InputStream in = assetManager.open(path);
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (IOException e1) {
            try {
                InputStream in = assetManager.open(path + ".png");
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            } catch (IOException e2) {
                try {
                    InputStream in = assetManager.open(path + ".jpg");
                    bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                } catch (IOException e3) {
                    bitmap = null;
                }
            }
        }
        return bitmap;
    }

    /**
     * Scales by the larger ratio so the image covers the whole target, centers it, and lets the
     * overflow be clipped. For 1000x500 into 1080x1920, the factors are 1.08 and 3.84, so 3.84 is
     * used, giving 3840x1920 placed at left -1380 and top 0.
     */
    public static Bitmap centerCropBitmap(@NonNull Bitmap bitmap, int viewWidth, int viewHeight) {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        float scaleWidth = (float) viewWidth / (float) bitmapWidth;
        float scaleHeight = (float) viewHeight / (float) bitmapHeight;
        float scaleFactor = Math.max(scaleWidth, scaleHeight);
        float scaledWidth = bitmapWidth * scaleFactor;
        float scaledHeight = bitmapHeight * scaleFactor;
        float left = (viewWidth - scaledWidth) / 2;
        float top = (viewHeight - scaledHeight) / 2;
        RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);
        // The output uses the source's pixel config.
        Bitmap dest = Bitmap.createBitmap(viewWidth, viewHeight, bitmap.getConfig());
        Canvas canvas = new Canvas(dest);
        canvas.drawBitmap(bitmap, null, targetRect, null);
        return dest;
    }

    /**
     * The text is placed so its measured bounds are centered on the given y. If the bounds run
     * from -30 to 10, exactCenterY is -10, and the baseline goes to y+10.
     */
    public static void drawCenteredText(Canvas canvas, String text, float left, float top, Paint paint) {
        Rect textRect = new Rect();
        paint.getTextBounds(text, 0, text.length(), textRect);
        float yPos = top - textRect.exactCenterY();
        canvas.drawText(text, left, yPos, paint);
    }
}

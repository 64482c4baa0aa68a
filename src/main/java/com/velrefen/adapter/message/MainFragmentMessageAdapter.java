/*
 * Binds conversation rows for a list: each row shows a name, the latest message parsed as HTML, an
 * unread badge with a cap, a time formatted by locale, and a head image. getView reuses the
 * inflated row and its xUtils-injected ViewHolder, then picks where the head image comes from: a
 * fixed icon for position 0, a single rounded URL through Glide, or a grid that CombineBitmap
 * builds from several URLs. Combined grids are cached in BitmapCache under an MD5 of the joined
 * URLs. The row's head-image tag lets a late combine result detect that the row now shows another
 * conversation.
 */
package com.velrefen.adapter.message;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrefen.R;
import com.velrefen.adapter.MasterListAdapter;
import com.velrefen.model.view.FragmentMessage;
import com.velrefen.util.AndroidUtil;
import com.velrefen.util.BitmapCache;
import com.velrefen.util.DateUtil;
import com.velrefen.util.GlideUtils;
import com.velrefen.util.MD5Util;
import com.velrefen.util.SharedPreferencesUtils;
import com.velrefen.util.Utils;
import com.othershe.combinebitmap.CombineBitmap;
import com.othershe.combinebitmap.layout.WechatLayoutManager;
import com.othershe.combinebitmap.listener.OnProgressListener;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MainFragmentMessageAdapter extends MasterListAdapter<FragmentMessage> {

    /**
     * Pixel size of the combined head image, filled on first use by getHeadImgSize; zero means not
     * yet computed.
     */
    private int headImgSize = 0;

    private Drawable shipImage = null;

    /**
     * Items are appended through the base adapter's addDataItems; setList later replaces them all.
     */
    public MainFragmentMessageAdapter(Activity context, List<FragmentMessage> dataSource) {
        super(context);
        addDataItems(dataSource);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when the list hands back no recycled row; a recycled row keeps its views
        // and its holder.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_message_index, null);
        }
        // The holder is stored as the view tag at the end of getView, so a recycled row already
        // carries one and skips injection.
        ViewHolder mViewHolder = (ViewHolder) convertView.getTag();
        if (mViewHolder == null) {
            mViewHolder = new ViewHolder();
            x.view().inject(mViewHolder, convertView);
        }
        FragmentMessage mFragmentMessage = getItem(position);
        mViewHolder.userName.setText(mFragmentMessage.getUserName());
        // When the current user is mentioned, the latest message is put into a string resource
        // with String.format before HTML parsing; the resource decides how the mention is marked.
        if(mFragmentMessage.isAt()){
            String msg = String.format(mContext.getString(R.string.fragment_message_at_self), mFragmentMessage.getLatestMessage());
            mViewHolder.latestMessage.setText(Html.fromHtml(msg));
        } else {
            mViewHolder.latestMessage.setText(Html.fromHtml(mFragmentMessage.getLatestMessage()));
        }
        // The badge shows the exact count from 1 to 99 and "99+" above that, so 150 shows "99+";
        // zero or less hides it with GONE.
        if(mFragmentMessage.getNewCount() > 0){
            if(mFragmentMessage.getNewCount() > 99){
                mViewHolder.unreadMessageCount.setText("99+");
            }else{
                mViewHolder.unreadMessageCount.setText(String.valueOf(mFragmentMessage.getNewCount()));
            }
            mViewHolder.unreadMessageCount.setVisibility(View.VISIBLE);
        }else{
            mViewHolder.unreadMessageCount.setVisibility(View.GONE);
        }
        // A time of zero or less means no timestamp; the text is cleared so a recycled row does
        // not keep the previous conversation's time.
        if (mFragmentMessage.getTime() > 0) {
            mViewHolder.time.setText(getTime(mFragmentMessage.getTime()));
        } else {
            mViewHolder.time.setText("");
        }

        // The head images this row shows, so a combined bitmap finishing later is drawn only into
        // the row it was built for.
        mViewHolder.headImage.setTag(R.id.fragment_message_head_image, mFragmentMessage.getHeadImage());
        // The first row always shows the bundled assistant icon, whatever its head image list
        // holds.
        if(position == 0){
            mViewHolder.headImage.setImageResource(R.mipmap.xiaozhushou);
        }else{
            // Exactly one URL is loaded directly with a corner radius of 8; null or several URLs
            // go through setHeadImage.
            if(mFragmentMessage.getHeadImage() != null && mFragmentMessage.getHeadImage().length == 1){
                GlideUtils.loadFilletImage(mContext,mFragmentMessage.getHeadImage()[0],8,mViewHolder.headImage);
            }else{
                setHeadImage(mFragmentMessage.getHeadImage(),mViewHolder.headImage);
            }
        }
        convertView.setTag(mViewHolder);
        return convertView;
    }

    /**
     * Today's messages show only hours and minutes, e.g. "14:05". Older ones add month and day,
     * before the time when the default locale's language-country string contains "zh" ("03/18
     * 14:05") and after it otherwise ("14:05 03/18").
     */
    private String getTime(long timeMillis) {
        Date date = new Date(timeMillis);
        if (DateUtils.isToday(timeMillis)) {
            return DateUtil.DateToFormatStr(date,"HH:mm");
        }else {
            Locale locale = Locale.getDefault();
            if ((locale.getLanguage()+"-"+locale.getCountry()).contains("zh")) {
                return DateUtil.DateToFormatStr(date,"MM/dd HH:mm");
            } else {
                return DateUtil.DateToFormatStr(date,"HH:mm MM/dd");
            }
        }

    }

    /**
     * xUtils fills these fields from the ViewInject ids when getView calls x.view().inject.
     */
    private class ViewHolder {
        @ViewInject(R.id.fragment_message_head_image)
        private ImageView headImage;
        @ViewInject(R.id.fragment_message_name)
        private TextView userName;
        @ViewInject(R.id.fragment_message_latest_message)
        private TextView latestMessage;
        @ViewInject(R.id.fragment_message_time)
        private TextView time;
        @ViewInject(R.id.fragment_message_count)
        private TextView unreadMessageCount;
    }

    /**
     * Resolves a multi-URL head image. It uses the cached combined bitmap for these URLs if there
     * is one; otherwise it starts an asynchronous CombineBitmap build and caches the result. A
     * list without a usable first URL gets the default ship head.
     */
    private void setHeadImage(String[] url, ImageView imageView) {
        Object shipBitmap = imageView.getTag();
        SharedPreferencesUtils.setString(mContext, "tag", "" + shipBitmap);
        if (!AndroidUtil.isEmpty(url) && !AndroidUtil.isEmpty(url[0])) {
            if (imageView.equals(shipBitmap)) {
                Drawable drawable = Utils.getRoundBitmap(mContext.getResources(), (Bitmap) shipBitmap);
                imageView.setImageDrawable(drawable);
            } else {
                // The cache key is the MD5 of all non-empty URLs joined in order, so the same URLs
                // in another order give a different key.
                StringBuilder imgSb = new StringBuilder();
                for (String s : url) {
                    if (AndroidUtil.isNotEmpty(s)) {
                        imgSb.append(s);
                    }
                }
                Bitmap bitmap = BitmapCache.getBitmapCache().getBitMap(MD5Util.getInstance().getMd5String(imgSb.toString()));
                if (bitmap != null) {
                    // On a cache hit the stored grid is drawn with a corner radius of 12 and
                    // nothing is rebuilt.
                    GlideUtils.loadImageForBitmap(mContext, bitmap, 12, imageView);
                } else {
                    // Builds a grid of all the URLs in the WechatLayoutManager arrangement, at the
                    // 45dp head size with a gap of 1, and shows the shore-head placeholder while
                    // the images load.
                    CombineBitmap.init(mContext)
                            .setLayoutManager(new WechatLayoutManager())
                            .setSize(getHeadImgSize())
                            .setGap(1)
                            .setPlaceholder(R.mipmap.ic_default_shore_head)
                            .setUrls(url)
                            .setImageView(imageView)
                            .setOnProgressListener(new OnProgressListener() {
                                @Override
                                public void onStart() {
                                    // While the grid builds, the row shows the default ship head,
                                    // rounded.
                                    GlideUtils.loadFilletForId(mContext, R.mipmap.ic_default_ship_head, 12, imageView);
                                }

                                @Override
                                public void onComplete(Bitmap bitmap) {
                                    // The URLs this build used are compared element by element
                                    // with the head-image tag set in getView; a match means the
                                    // row still shows this conversation.
                                    if (Arrays.equals(url, (String[]) imageView.getTag(R.id.fragment_message_head_image))) {
                                        GlideUtils.loadImageForBitmap(mContext, bitmap, 12, imageView);
                                    } else {
                                        // The row was reused for another conversation meanwhile:
                                        // binding the rows again replaces what the builder drew.
                                        notifyDataSetChanged();
                                    }
                                    // The result is cached in both branches, so the rebind started
                                    // above finds it and takes the cache-hit path.
                                    BitmapCache.getBitmapCache().setBitMap(MD5Util.getInstance().getMd5String(imgSb.toString()), bitmap);
                                }
                            }).build();
                }

            }
        } else {
            // With no usable first URL, the row falls back to the default ship head.
            imageView.setImageResource(R.mipmap.ic_default_ship_head);
        }
    }

    /**
     * Converts 45dp to pixels on the first call and returns the stored value afterwards.
     */
    private int getHeadImgSize() {
        if (headImgSize == 0) {
            headImgSize = AndroidUtil.dip2px(mContext, 45f);
        }
        return headImgSize;
    }

    /**
     * Replaces the whole item list through the base adapter's resetDataSource.
     */
    public void setList(List<FragmentMessage> fragmentMessages){
        resetDataSource(fragmentMessages);
    }
}

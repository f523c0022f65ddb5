/*
 * Binds each cursor row, read as a ChatMessage, into a chat_message_item view. Direction picks the
 * avatar side, the alignment and whether a delivery mark shows. Content type picks one of the
 * text, picture, location or audio views. A time header shows when more than ten minutes separate
 * a row from the row before it. Avatars and pictures missing from BitmapCache show a placeholder
 * and are queued on DownloadManager with ChatController.imageLoader as handler. Audio rows share
 * controller.voicePlayer, so a recycled player view is either restored to it or released from it.
 */
package com.taldatec.yueta.chat;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldatec.net.download.DownloadManager;
import com.taldatec.net.download.ViewDownloadTask;
import com.taldatec.yueta.R;
import com.taldatec.yueta.YuetaApp;
import com.taldatec.yueta.model.ChatMessage;
import com.taldatec.yueta.model.Direction;
import com.taldatec.yueta.model.ImageRequest;
import com.taldatec.yueta.model.KeyValue;
import com.taldatec.yueta.util.BitmapCache;
import com.taldatec.yueta.util.TimeFormat;
import com.taldatec.yueta.util.UserInfoKeeper;
import com.taldatec.yueta.util.Util;
import com.taldatec.yueta.widget.IconWidget;
import com.taldatec.yueta.widget.YueTaPlayer;

import emoji.core.text.EmojiParser;
import emoji.core.text.EmojiResources;

import java.util.Set;

class ChatAdapter extends android.support.v4.widget.CursorAdapter {

    final ChatController controller;

    private EmojiParser emojiParser;

    private Bitmap defaultAvatar;

    public ChatAdapter(ChatController controller, Context context,
        Cursor cursor) {
        // Flag 2 is CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER, so the adapter watches the
        // cursor for content changes without automatic requery.
        super(context, cursor, 2);
        this.controller = controller;

        // define emoji parser
        emojiParser = new EmojiParser(new EmojiResources(mContext));

        // Loaded once and reused as the placeholder for every avatar that is not cached.
        defaultAvatar = Util.getDefaultHeadBitmap(mContext);
    }

    /**
     * Replaces every faceMap key in the string with its mapped value, then runs the emoji parser
     * on the result. Null gives an empty span. The parser's result is cast, so it must be a
     * Spannable.
     */
    private Spannable toSpannable(String str) {
        CharSequence ret;
        if (str == null) {
            ret = new SpannableString("");
        } else {
            Set<String> keys = ChatController.faceMap.keySet();
            for (String key : keys) {
                str = str.replace(key, (CharSequence) ChatController.faceMap.get(key));
            }
            ret = emojiParser.parse(str);
        }
        return (Spannable) ret;
    }

    /**
     * Location content is "latitude|longitude|address", and the raw string is stored as the tag
     * for LocationClickListener. For example, "39.9|116.4|" splits into only two tokens because
     * split drops trailing empty strings, so "未知" is shown.
     */
    private void bindAddress(View view, ChatMessage message) {
        // Fields are separated by '|'. The raw content, not the split tokens, becomes the tag.
        String content = message.getContent();
        String[] tokens = content.split("\\|");
        boolean hasAddress = tokens.length >= 3 && tokens[2].length() > 0;
        String address = hasAddress ? tokens[2] : "未知";

        // set location link
        TextView textAddress = (TextView) view.findViewById(R.id.address_text);
        textAddress.setText(address);
        view.setTag(content);
        view.setOnClickListener(new LocationClickListener(this));
    }

    private void bindContent(ViewGroup view, ChatMessage message) {
        // get background drawable by message direction
        int bgRes = message.getDirection() == Direction.Receive ? R.drawable.roundrect_shadowbg_white_left
            : R.drawable.roundrect_shadowbg_blue_right;

        // resolve content type by message type
        int visTxt = View.GONE;
        // Every content view starts hidden and only the view matching the content type is shown,
        // so a recycled row never keeps content from its previous message.
        int visImg = View.GONE;
        int visAddress = View.GONE;
        int visAudio = View.GONE;

        TextView txt = (TextView) view.findViewById(R.id.text);
        ImageView img = (ImageView) view.findViewById(R.id.img);

        View audio = view.findViewById(R.id.audio);
        YueTaPlayer player = (YueTaPlayer) audio.findViewById(R.id.player);
        // Set on every bind, including rows whose player stays hidden.
        player.setActivity(controller.activity);

        View address = view.findViewById(R.id.address);

        switch (message.getContentType()) {
            case Audio:
                visAudio = View.VISIBLE;
                bindAudio(player, message);
                audio.setBackgroundResource(bgRes);
                break;
            case Picture:
                visImg = View.VISIBLE;
                bindPicture(img, message);
                img.setBackgroundResource(bgRes);
                break;
            case Location:
                visAddress = View.VISIBLE;
                bindAddress(address, message);
                address.setBackgroundResource(bgRes);
                break;
            // Any content type other than Audio, Picture or Location is shown as text.
            default:
                visTxt = View.VISIBLE;
                CharSequence text = this.toSpannable(message.getContent());
                // toSpannable returns null only when the emoji parser returns null, and then the
                // raw content is shown.
                if (text == null) {
                    text = message.getContent();
                }
                txt.setText(text);
                txt.setBackgroundResource(bgRes);
                txt.setClickable(true);
                // The touch listener sends taps on URL spans to the warning screen instead of the
                // default link handling.
                txt.setOnTouchListener(new LinkTouchListener(this));
        }

        txt.setVisibility(visTxt);
        img.setVisibility(visImg);
        audio.setVisibility(visAudio);
        address.setVisibility(visAddress);

        // Runs on every row bind and only ever switches the bottom bar to not-friend mode, never
        // back.
        if (!controller.isFriend) {
            // hide all action when the user is not your friend
            controller.bottomBar.setIsFriend(false);
        }
    }

    /**
     * Field 0 of the content is the image url and cache key. The whole token array becomes the tag
     * because PictureClickListener reads tokens[0] and tokens[1], so picture content needs at
     * least two fields.
     */
    private void bindPicture(ImageView image, ChatMessage message) {
        String[] tokens = message.getContent().split("\\|");
        if (BitmapCache.isCached(tokens[0])) {
            Bitmap bp = BitmapCache.getBitmap(tokens[0]);
            image.setImageBitmap(bp);
        } else {
            image.setImageResource(R.drawable.icon_loading_small);
            // The url is bound to this ImageView before the download is queued, so the handler
            // already knows the target when the task is processed.
            ChatController.imageLoader.bindView(tokens[0], image);

            DownloadManager.getInstance().enqueue(this,
                new ViewDownloadTask(tokens[0], null,
                    ChatController.imageLoader));
        }

        image.setTag(tokens);
        image.setOnClickListener(new PictureClickListener(this));
    }

    /**
     * Rebinds a player view that may have been recycled from another audio row.
     */
    private void bindAudio(final YueTaPlayer player, ChatMessage message) {
        player.setTime(message.getRecordTime());
        player.setVisibility(View.VISIBLE);
        player.setUrl(message.getContent());
        player.setTime(message.getRecordTime());
        player
            .setOnYueTaPlayerListener(new AudioMessageListener(controller,
                message.getContent(), player));
        // A recycled player shows this row's clip: it plays only if this is the clip being played.
        if (controller.voicePlayer != null && controller.voicePlayer.isSamePlayer(message.getContent(), player.state)) {
            controller.voicePlayer.restorePlayer(player);
        } else {
            // The shared player still points at this view, but the view now shows a different
            // clip. Unbinding stops that clip's playback updates from reaching this row before it
            // is reset to status 0.
            if (controller.voicePlayer != null && controller.voicePlayer.player == player) {
                controller.voicePlayer.unbindPlayer();
            }
            player.setStatus(0, false);
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // create item view
        View view = View.inflate(mContext, R.layout.chat_message_item, null);
        Util.logInfo("ChatController", "Create a new view: " + view);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        Util.logInfo("ChatController", "Bind view: " + view);

        // get chat message by position
        ChatMessage message = new ChatMessage(cursor);

        // get views from item view
        View timeOut = view.findViewById(R.id.time_container);
        TextView time = (TextView) view.findViewById(R.id.time);
        IconWidget icon_ta = (IconWidget) view.findViewById(R.id.icon_ta);
        IconWidget icon_me = (IconWidget) view.findViewById(R.id.icon_me);
        ImageView state = (ImageView) view.findViewById(R.id.state);
        LinearLayout container = (LinearLayout) view
            .findViewById(R.id.container);

        // set icon sex and its background
        int sex;
        String icon;
        IconWidget avatar = null;

        if (message.getDirection() == Direction.Send) {
            icon_ta.setVisibility(View.GONE);
            icon_me.setVisibility(View.VISIBLE);
            sex = controller.userSex;
            icon = UserInfoKeeper.getLoginInfo(context).getText("head_img");
            avatar = icon_me;
        } else {
            icon_ta.setVisibility(View.VISIBLE);
            icon_me.setVisibility(View.GONE);
            // Converts the enum to a 1-based number: the first Sex constant gives 1, the second
            // gives 2.
            sex = controller.contact.getSex().ordinal() + 1;
            icon = controller.contact.getHeaderImg();
            avatar = icon_ta;
            // Only the partner's avatar gets a click listener. Sent rows keep whatever listener
            // icon_me already has.
            avatar.setOnClickListener(new AvatarClickListener(this));
        }

        avatar.setSex(sex);
        if (icon != null) {
            // The suffixed name is both the cache key and the download url, so the lookup and the
            // download always refer to the same 64x64 variant.
            if (!icon.contains("_64_64")) {
                icon = Util.appendSuffixToFileName(icon, "_64_64");
            }

            Bitmap bmp = BitmapCache.getBitmap(icon);
            if (bmp != null) {
                // A cached bitmap is rounded again on every bind.
                avatar.setImageBitmap(IconWidget.makeRoundBitmap(bmp));
            } else {
                avatar.setImageBitmap(defaultAvatar);
                ChatController.imageLoader.bindView(icon, avatar);

                ImageRequest ir = new ImageRequest(64.0F, 64.0F, icon, true);
                ViewDownloadTask task = new ViewDownloadTask(icon, ir,
                    ChatController.imageLoader);
                DownloadManager.getInstance().enqueue(this, task);
            }
        } else {
            avatar.setImageBitmap(defaultAvatar);
        }

        // set content align by direction
        if (message.getDirection() == Direction.Send) {
            container.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        } else {
            container.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }

        this.bindContent(container, message);
        // Sent rows with any other state use INVISIBLE, which keeps the mark's space. Received
        // rows use GONE and drop it.
        if (message.getDirection() == Direction.Send) {
            switch (message.getState()) {
                case NotRead:
                    state.setVisibility(View.VISIBLE);
                    state.setImageResource(R.drawable.mark_unread);
                    break;

                case Read:
                    state.setVisibility(View.VISIBLE);
                    state.setImageResource(R.drawable.mark_read);
                    break;

                case SendError:
                    state.setVisibility(View.VISIBLE);
                    state.setImageResource(R.drawable.mark_fail);
                    break;

                default:
                    state.setVisibility(View.INVISIBLE);
                    break;
            }
        } else {
            state.setVisibility(View.GONE);
        }

        // 展示发送时间
        long previousTime = 0;
        // Reads created_at from the previous row, then moves back, because CursorAdapter expects
        // the cursor on the row being bound. The first row keeps previousTime 0, so it always gets
        // a header.
        if (!cursor.isFirst()) {
            cursor.moveToPrevious();
            previousTime = cursor
                .getInt(cursor.getColumnIndex("created_at")) * 1000L;
            cursor.moveToNext();
        }

        long responseTime = message.getCreatedAt() * 1000L;

        // Example: the previous row is at 1000 s. A row at 1601 s differs by 601000 ms, which is
        // more than 600000, so the header shows. A row at 1600 s differs by exactly 600000, so it
        // is hidden.
        boolean isTimeVisble = (responseTime - previousTime) > 10 * 60 * 1000;
        timeOut.setVisibility(isTimeVisble ? View.VISIBLE : View.GONE);
        if (isTimeVisble) {// 10分钟内的信息不再显示时间
            // The message time is formatted relative to the current time shifted by the app's time
            // offset.
            KeyValue kv = TimeFormat.CHAT.format(System.currentTimeMillis()
                + YuetaApp.getInstance().getTimeOffset(),
                message.getCreatedAt() * 1000L);
            // A null key or value prints as empty, leaving only the joining space.
            time.setText((kv.key != null ? kv.key : "") + " "
                + (kv.value != null ? kv.value : ""));
        }

        // binding event listener with view and bind data as the tag
        view.setTag(message);
    }

}

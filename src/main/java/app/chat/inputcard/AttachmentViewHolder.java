/*
 * Renders a chat message that carries a file attachment: file name, formatted size and extension,
 * plus upload or download state shown through a status icon, a progress indicator and swappable
 * download and open layouts. bindMessage drives everything: it fills the file details, lays out
 * the optional comment, themes the views for left- or right-aligned rows, then picks a state from
 * the message status, the local file and the UploadManager. Clicking a sent attachment either
 * opens a complete local copy through the listener or starts a download and rebinds, while
 * updateUploadProgress and updateAttachmentStatus adjust the same views between binds.
 */
package app.chat.inputcard;

import listeners.ChatActionListener;

import util.FileHelper;
import util.UploadManager;
import util.ViewUtils;

import ui.insets.SizeFormatter;

import font.ChatPrefs;

import http.ApiClient;

import net.HttpRequest;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.zoho.livechat.android.R;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.common.ui.views.MobilistenTextView;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.utils.LiveChatUtil;

import java.io.File;

import kotlin.Unit;

public class AttachmentViewHolder extends BaseChatViewHolder {

    private TextView nameView, sizeView, extensionView;
    private MobilistenTextView titleView, timeView;
    private ImageView iconView, statusIcon;
    private RelativeLayout downloadButton, openLayout;
    private CircularProgressIndicator progressIndicator;
    private View rootView, borderView;
    private ConstraintLayout commentLayout, contentLayout;
    private ChatActionListener listener;
    /**
     * Chat from the most recent bindMessage; the retry click handler reads it, so it stays null
     * until the first bind.
     */
    private SalesIQChat salesChat;
    /**
     * Public so callers can reach it; it is also handed to the base updateAttachmentStatus as the
     * image to update.
     */
    public AppCompatImageView expandIcon;

    public AttachmentViewHolder(View view, ConstraintLayout baseLayout, ChatActionListener listener) {
        super(view, listener);

        this.setLayout(baseLayout);
        baseLayout.setMinWidth(getMinCellWidth());
        this.listener = listener;
        contentLayout = view.findViewById(R.id.v6);
        commentLayout = view.findViewById(R.id.H0);
        titleView = view.findViewById(R.id.I0);
        timeView = view.findViewById(R.id.O0);
        iconView = view.findViewById(R.id.B0);
        nameView = view.findViewById(R.id.D0);
        nameView.setTypeface(ChatPrefs.getMediumTypeface());
        sizeView = view.findViewById(R.id.F0);
        sizeView.setTypeface(ChatPrefs.getTypeface());
        downloadButton = view.findViewById(R.id.y0);
        openLayout = view.findViewById(R.id.C0);
        statusIcon = view.findViewById(R.id.x0);
        progressIndicator = view.findViewById(R.id.E0);
        rootView = view.findViewById(R.id.U4);
        rootView.setOnLongClickListener(getLongClickListener());
        extensionView = view.findViewById(R.id.A0);
        extensionView.setTypeface(ChatPrefs.getTypeface());
        borderView = view.findViewById(R.id.z0);
        expandIcon = view.findViewById(R.id.G0);

        // Left-aligned rows use the S0 background and never show a delivery status; right-aligned
        // rows use T0.
        if (isLeftAligned()) {
            setBackgroundAttr(contentLayout, R.attr.S0);
            getStatusView().setVisibility(View.GONE);
        } else {
            setBackgroundAttr(contentLayout, R.attr.T0);
        }

        // Retry resends the current message. The callback always stores the returned message, but
        // rebinds only when the resend succeeded, so a failed retry keeps the existing views.
        downloadButton.setOnClickListener(v -> handleRetryClick(salesChat, getMessage(), statusIcon, listener, (isSuccess, resendMessage) -> {
            setMessage(resendMessage);
            if (isSuccess) {
                bindMessage(salesChat, resendMessage);
            }
            return Unit.INSTANCE;
        }));

    }

    /**
     * Returns the text after the last dot, or the R.string.G0 fallback when there is none. For
     * example, "report.pdf" gives "pdf", while "readme", ".profile" (dot at index 0) and
     * "archive." (empty suffix) all give the fallback. A null name throws inside the try, is
     * logged, and also yields the fallback.
     */
    private String extractExtension(Context context, String name) {
        String extension = null;
        try {
            if (name.lastIndexOf(".") != -1 && name.lastIndexOf(".") != 0)
                extension = name.substring(name.lastIndexOf(".") + 1);
        } catch (Exception e) {
            LiveChatUtil.log(e);
        }

        return TextUtils.isEmpty(extension) ? context.getString(R.string.G0) : extension;
    }

    /**
     * Builds the download request by filling the screen name and the chat's visitor id into the
     * path, then adding the attachment URL, size and name as parameters. Returns null when
     * ApiClient returns null or any step throws, and callers pass that result on unchanged.
     */
    private static HttpRequest.Request createDownloadRequest(SalesIQChat chat, Message.Attachment attachment) {
        HttpRequest.Request request = null;
        try {
            request = ApiClient.createRequest("visitor/v2/%1$s/conversations/%2$s/download", LiveChatUtil.getScreenName(), chat.getVisitorid());
            if (request != null) {
                request.addParam("url", attachment.getUrl());
                request.addParam("file_size", String.valueOf(attachment.getSize()));
                request.addParam("file_name", String.valueOf(attachment.getFileName()));
            }
        } catch (Exception e) {
            LiveChatUtil.log(e);
        }
        return request;
    }

    /**
     * Failure look: the expand icon and spinner are hidden, and the status icon switches to the H1
     * drawable.
     */
    private void showFailedState() {
        expandIcon.setVisibility(View.GONE);
        statusIcon.setImageResource(R.drawable.H1);
        progressIndicator.setVisibility(View.GONE);
    }

    /**
     * Upload look: the open layout is hidden and the spinner shown. The spinner is switched to
     * indeterminate only if it is currently determinate.
     */
    private void showUploadingState() {
        statusIcon.setImageResource(R.drawable.r3);
        progressIndicator.setVisibility(View.VISIBLE);
        openLayout.setVisibility(View.GONE);
        if (!progressIndicator.isIndeterminate()) {
            progressIndicator.setIndeterminate(true);
        }
    }

    /**
     * The comment layout is hidden when the message has a comment and shown otherwise, the same
     * rule bindMessage applies.
     */
    @Override
    public void updateCommentVisibility(Message messageResource) {
        super.updateCommentVisibility(messageResource);
        if (messageResource.getHasComment()) {
            commentLayout.setVisibility(View.GONE);
        } else {
            commentLayout.setVisibility(View.VISIBLE);
        }
    }

    public void updateUploadProgress(String id, int progress) {

        // Determinate progress needs four things: the message is uploading or the manager still
        // tracks the id, the id matches this holder's message, the row has an adapter position, and
        // progress is 0 or more. Holders are recycled, so the id check stops another row's upload
        // moving this bar. In every other case, and at exactly 100, the bar is indeterminate.
        if (!(getMessage().getStatus() != Message.Status.Uploading && !UploadManager.getInstance().isInProgress(id)) && getMessage().getId().equals(id) && getBindingAdapterPosition() != RecyclerView.NO_POSITION && progress > -1) {
            // Progress 100 switches to indeterminate while the value is still stored; for example,
            // 40 shows a determinate bar at 40.
            progressIndicator.setIndeterminate(progress == 100);

            progressIndicator.setProgress(progress);
        } else {
            progressIndicator.setIndeterminate(true);
        }

    }

    @Override
    public void updateAttachmentStatus(Message resource, boolean overrideIncomingMessageStyle, ImageView image) {
        // Returns without changes when the base class says status cannot be shown, so neither the
        // failed nor the uploading look is applied.
        if (!canShowAttachmentStatus()) {
            return;
        }

        // The expand icon goes to the base class only when the message has no comment; otherwise
        // null is passed.
        super.updateAttachmentStatus(resource, overrideIncomingMessageStyle, getMessage().getComment() == null ? expandIcon : null);

        if (Message.Status.isFailed(resource.getStatus())) {
            showFailedState();
        } else if (resource.getStatus() == Message.Status.Uploading) {
            showUploadingState();
        }

    }

    @Override
    public MobilistenTextView getTimeView() {
        return timeView;
    }

    @Override
    public MobilistenTextView getTitleView() {
        return titleView;
    }

    /**
     * Each call resets all state-dependent views, because recycled holders keep whatever the
     * previous message left in them.
     */
    @Override
    public void bindMessage(SalesIQChat chat, Message resource) {
        super.bindMessage(chat, resource);

        this.salesChat = chat;
        Message.Attachment attachment = resource.getAttachment();
        // setupMessage runs before the null-attachment check, so a message without an attachment
        // still gets base setup but keeps stale file views.
        setupMessage(resource);

        if (attachment == null) {
            return;
        }

        nameView.setText(attachment.getFileName());
        sizeView.setText(SizeFormatter.format(attachment.getSize()));
        extensionView.setText(extractExtension(extensionView.getContext(), attachment.getFileName()));

        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) commentLayout.getLayoutParams();

        // With a comment, the comment layout is hidden, the message text and status show below it,
        // and rootView gets rounded top corners (the R.attr.b2 colour) only when the message is
        // not a reply.
        if (resource.getHasComment()) {
            commentLayout.setVisibility(View.GONE);
            layoutParams.topMargin = getCommentTopMargin();

            if (isLeftAligned()) {
                getMessageTextView().setTextColor(ViewUtils.getAttrColor(getContext(), android.R.attr.textColorPrimary));
            } else {
                getMessageTextView().setTextColor(ViewUtils.getAttrColor(getContext(), R.attr.b1));
                getStatusView().setVisibility(View.VISIBLE);
                updateMessageStatus(resource);
            }

            expandIcon.setVisibility(View.GONE);
            getMessageTextContainer().setVisibility(View.VISIBLE);
            if (isLeftAligned()) {
                getStatusView().setVisibility(View.GONE);
            } else {
                getStatusView().setVisibility(View.VISIBLE);
                updateMessageStatus(resource);
            }

            float[] radii = resource.getReplyTo() == null ? getTopCornerRadii() : null;
            ui.insets.ViewUtils.setCornerRadiiBackground(rootView, radii, null, ViewUtils.getAttrColor(contentLayout.getContext(), R.attr.b2));
        } else {
            // Without a comment, the comment layout takes the bubble colour, the text and status
            // are hidden, and only right-aligned rows show the expand icon and attachment status.
            commentLayout.setVisibility(View.VISIBLE);
            if (isLeftAligned()) {
                commentLayout.setBackgroundColor(ViewUtils.getAttrColor(commentLayout.getContext(), R.attr.S0));
                rootView.setBackgroundColor(ViewUtils.getAttrColor(rootView.getContext(), R.attr.S0));
            } else {
                commentLayout.setBackgroundColor(ViewUtils.getAttrColor(commentLayout.getContext(), R.attr.T0));
                rootView.setBackgroundColor(ViewUtils.getAttrColor(rootView.getContext(), R.attr.T0));
            }
            layoutParams.topMargin = 0;
            getStatusView().setVisibility(View.GONE);
            getMessageTextContainer().setVisibility(View.GONE);

            if (isLeftAligned()) {
                expandIcon.setVisibility(View.GONE);
            } else {
                expandIcon.setVisibility(View.VISIBLE);
                updateAttachmentStatus(resource, false, expandIcon);
            }
        }

        // Applies the top margin chosen above, getCommentTopMargin() or 0.
        commentLayout.setLayoutParams(layoutParams);
        // Each aligned side uses its own attribute colour set for the title, icons, name, size,
        // extension and the 1-unit stroke borders.
        if (isLeftAligned()) {
            titleView.setTextColor(ViewUtils.getAttrColor(nameView.getContext(), R.attr.c1));
            statusIcon.setColorFilter(ViewUtils.getAttrColor(statusIcon.getContext(), R.attr.q0));
            nameView.setTextColor(ViewUtils.getAttrColor(nameView.getContext(), R.attr.u0));
            sizeView.setTextColor(ViewUtils.getAttrColor(nameView.getContext(), R.attr.w0));
            borderView.setBackground(ViewUtils.createStrokeDrawable(1, ViewUtils.getAttrColor(nameView.getContext(), R.attr.s0)));
            extensionView.setTextColor(ViewUtils.getAttrColor(nameView.getContext(), R.attr.y0));
            openLayout.setBackground(ViewUtils.createStrokeDrawable(1, ViewUtils.getAttrColor(openLayout.getContext(), R.attr.o0)));
            downloadButton.setBackground(ViewUtils.createStrokeDrawable(1, ViewUtils.getAttrColor(downloadButton.getContext(), R.attr.o0)));
            progressIndicator.setIndicatorColor(ViewUtils.getAttrColor(progressIndicator.getContext(), R.attr.q0));
            iconView.setImageDrawable(LiveChatUtil.changeDrawableColor(getContext(), R.drawable.C, ViewUtils.getAttrColor(iconView.getContext(), R.attr.q0)));
        } else {
            titleView.setTextColor(ViewUtils.getAttrColor(nameView.getContext(), R.attr.d1));
            statusIcon.setColorFilter(ViewUtils.getAttrColor(statusIcon.getContext(), R.attr.r0));
            nameView.setTextColor(ViewUtils.getAttrColor(nameView.getContext(), R.attr.v0));
            sizeView.setTextColor(ViewUtils.getAttrColor(nameView.getContext(), R.attr.x0));
            borderView.setBackground(ViewUtils.createStrokeDrawable(1, ViewUtils.getAttrColor(nameView.getContext(), R.attr.t0)));
            extensionView.setTextColor(ViewUtils.getAttrColor(nameView.getContext(), R.attr.z0));
            openLayout.setBackground(ViewUtils.createStrokeDrawable(1, ViewUtils.getAttrColor(openLayout.getContext(), R.attr.p0)));
            downloadButton.setBackground(ViewUtils.createStrokeDrawable(1, ViewUtils.getAttrColor(downloadButton.getContext(), R.attr.p0)));
            progressIndicator.setIndicatorColor(ViewUtils.getAttrColor(getContext(), R.attr.r0));
            iconView.setImageDrawable(LiveChatUtil.changeDrawableColor(getContext(), R.drawable.C, ViewUtils.getAttrColor(getContext(), R.attr.r0)));
        }

        // Only sent messages can be opened or downloaded; every other status shows the failed or
        // uploading look with no row click.
        if (resource.getStatus() == Message.Status.Sent) {
            File file = resource.getExtras() != null && resource.getExtras().getLocalFilePath() != null ? new File(resource.getExtras().getLocalFilePath()) : null;

            // A local copy counts as complete when its recorded size is at least the attachment
            // size. For example, 2048 against 2048 shows the open layout, while 1024 against 2048
            // falls through to the download path. A non-null file also guarantees extras is
            // non-null here.
            if (file != null && file.exists() && resource.getExtras().getLocalFileSize() >= attachment.getSize()) {
                downloadButton.setVisibility(View.GONE);
                openLayout.setVisibility(View.VISIBLE);
                rootView.setOnClickListener(t -> {
                    if (listener != null) {
                        listener.openFile(file);
                    }
                });
            } else {
                HttpRequest.Request downloadRequest = createDownloadRequest(chat, attachment);
                downloadButton.setVisibility(View.VISIBLE);
                openLayout.setVisibility(View.GONE);
                // The UploadManager is checked by message id, so a download already running shows
                // the spinner and disables row clicks instead of offering another start.
                boolean isDownloading = UploadManager.getInstance().isInProgress(resource.getId());
                if (isDownloading) {
                    statusIcon.setImageResource(R.drawable.r3);
                    progressIndicator.setVisibility(View.VISIBLE);
                    if (!progressIndicator.isIndeterminate()) {
                        progressIndicator.setIndeterminate(true);
                    }
                    rootView.setOnClickListener(null);

                } else {
                    statusIcon.setImageResource(R.drawable.M0);
                    progressIndicator.setVisibility(View.GONE);
                    // Starting a download passes the chat id, message id, prebuilt request, a file
                    // name built from the attachment name and numeric message id, and the expected
                    // size. It then rebinds so the row is redrawn from the manager's current
                    // state.
                    rootView.setOnClickListener(v -> {
                        UploadManager.getInstance().startDownload(resource.getChatId(), resource.getId(), downloadRequest, FileHelper.INSTANCE.getFileName(attachment.getFileName(), LiveChatUtil.getLong(resource.getId())), attachment.getSize());
                        statusIcon.setImageResource(R.drawable.r3);
                        bindMessage(chat, resource);
                    });
                }
            }
        } else {
            downloadButton.setVisibility(View.VISIBLE);
            openLayout.setVisibility(View.GONE);
            rootView.setOnClickListener(null);
            if (Message.Status.isFailed(resource.getStatus())) {
                showFailedState();
            } else {
                showUploadingState();
            }
        }
    }
}

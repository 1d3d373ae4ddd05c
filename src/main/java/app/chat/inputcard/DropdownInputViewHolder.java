/*
 * Renders a chat message that carries a dropdown input card and runs the picker dialog behind it.
 * bindMessage shows the input only on the chat's last message when the chat status is 2, 5 or 6,
 * reads the card's options, limits and preselected option into fields, and wires a click that
 * builds a fresh dialog. The dialog's OptionAdapter, its chip callback, and the chip, confirm and
 * cancel listeners share the one selectedValues list and selectedValue field held here. A row or
 * chip tap changes that list and then reruns the callback, which redraws the chips from it;
 * Confirm submits the list and Cancel clears it.
 */
package app.chat.inputcard;

import listeners.CardActionListener;
import listeners.ChatActionListener;
import theme.ThemeAttrs;
import font.ChatPrefs;
import image.ImageLoader;
import adapter.ChatMessagesAdapter;
import util.ViewUtils;
import dialogs.AlertDialogUtil;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zoho.livechat.android.R;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.ui.customviews.FlowLayout;
import com.zoho.livechat.android.utils.LiveChatUtil;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DropdownInputViewHolder extends BaseChatViewHolder {
    private LinearLayout inputContainer;
    private RelativeLayout dropdownContainer;
    private ImageView dropdownArrow;
    private TextView placeholderView;
    private ImageView cardImage;
    /**
     * Options of the bound card; null when the card has none, in which case the adapter shows no
     * rows.
     */
    JsonArray options = new JsonArray();
    /**
     * Raw list of Message.RespondedMessage.Value picks, shared by the adapter, the chip callback
     * and the listener classes, and cleared each time the dialog opens.
     */
    ArrayList selectedValues = new ArrayList<>();
    /**
     * Null until the dropdown is first opened; refreshAdapter and the filter watcher depend on it
     * being set.
     */
    OptionAdapter optionAdapter = null;
    /**
     * When false, picking a row replaces the whole selection.
     */
    boolean multipleSelection = true;
    /**
     * 0 means no upper limit; with 3, a fourth pick in multiple mode is refused with a toast.
     */
    int maxSelection = 0;
    /**
     * Checked by Confirm only when at least one value is picked.
     */
    int minSelection = 0;
    /**
     * Option the card marked as selected; cleared when the user deselects it or, in single mode,
     * picks another row, so the chip callback stops adding it back.
     */
    Message.RespondedMessage.Value selectedValue = null;
    CardActionListener inputHandler;
    private ChatActionListener messageHandler;
    private String selectLabel;
    private TextView footerView;

    /**
     * Looks up and styles the fixed views once; all per-message state is set later in bindMessage.
     */
    public DropdownInputViewHolder(View itemView, ConstraintLayout constraintLayout, CardActionListener inputHandler, ChatActionListener messageHandler) {
        super(itemView);
        this.setLayout(constraintLayout);
        this.messageHandler = messageHandler;
        this.inputHandler = inputHandler;

        cardImage = itemView.findViewById(R.id.f2);
        placeholderView = itemView.findViewById(R.id.a2);
        placeholderView.setBackground(ViewUtils.createRoundedBackground(Color.TRANSPARENT,  ViewUtils.getAttrColor(placeholderView.getContext(), R.attr.H),ChatPrefs.dpToPx(4),0,Color.TRANSPARENT));
        placeholderView.setTypeface(ChatPrefs.getMediumTypeface());
        inputContainer = itemView.findViewById(R.id.b2);
        dropdownContainer = itemView.findViewById(R.id.Z1);
        dropdownArrow = itemView.findViewById(R.id.Y1);
        dropdownArrow.setColorFilter(ViewUtils.getAttrColor(dropdownArrow.getContext(), R.attr.U1), PorterDuff.Mode.SRC_ATOP);
        footerView = itemView.findViewById(R.id.L4);
        footerView.setTypeface(ChatPrefs.getMediumTypeface());
    }

    /**
     * Both "value" and "label" must be present as strings; for a missing key get returns null and
     * the call throws.
     */
    private Message.RespondedMessage.Value parseValue(JsonObject option) {
        return new Message.RespondedMessage.Value(option.get("value").getAsString(), option.get("label").getAsString());
    }

    /**
     * Must not run before the dropdown has been opened, since optionAdapter is only created there.
     */
    final void refreshAdapter() {
        optionAdapter.notifyDataSetChanged();
    }

    /**
     * Returns a new array of the option objects whose label contains the query anywhere, ignoring
     * case; the input array is not changed. Non-object elements and options without a label are
     * skipped.
     */
    public JsonArray filterOptions(CharSequence charSequence, JsonArray options) {
        JsonArray filteredOptions = new JsonArray();
        for(int index=0; index<options.size(); index++) {
            JsonElement element = options.get(index);
            if (element.isJsonObject()) {
                JsonObject option = element.getAsJsonObject();
                if (option.get("label") != null && option.get("label").getAsString() != null) {
                    // Pattern.quote makes the query match literally, so "a.b" finds "A.B" but not
                    // "axb".
                    Pattern pattern = Pattern.compile(Pattern.quote(charSequence.toString()), Pattern.CASE_INSENSITIVE);
                    Matcher matcher = pattern.matcher(option.get("label").getAsString());
                    if(matcher.find()) {
                        filteredOptions.add(option);
                    }
                }
            }
        }
        return filteredOptions;
    }

    /**
     * Rebinds every per-message field, because holders are reused for different messages; the date
     * footer stays hidden unless a card image or the input is shown.
     */
    @Override
    public void bindMessage(SalesIQChat chat, Message message) {
        super.bindMessage(chat, message);

        ChatMessagesAdapter.setMessageText(getMessageTextView(), message.getContent(), message, true, !message.isLastMessage());

        boolean isHideDate = true;
        // The image shows only when meta, display card and image are all present.
        if(message.getMeta() != null && message.getMeta().getDisplayCard() != null && message.getMeta().getDisplayCard().getImage() != null) {
            cardImage.setVisibility(View.VISIBLE);
            ImageLoader.load(cardImage, message.getMeta().getDisplayCard().getImage(),10);
            isHideDate = false;
        } else {
            cardImage.setVisibility(View.GONE);
        }
        cardImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageHandler.onCardImageClick(message);
            }
        });

        // Otherwise the input row is hidden, so only the last message's card can be answered.
        if(message.isLastMessage() && message.getMeta() != null && message.getMeta().getInputCard() != null && chat != null &&  (chat.getStatus() == 2 || chat.getStatus() == 6 || chat.getStatus() == 5)) {
            isHideDate = false;
            inputContainer.setVisibility(View.VISIBLE);
            placeholderView.setText(message.getMeta().getInputCard().getPlaceholder());

            // A card without options leaves options null, which the adapter reports as zero rows.
            options = message.getMeta().getInputCard().getOptions() != null ? message.getMeta().getInputCard().getOptions().getAsJsonArray() : null;

            // Reset before the scan so a value from a previously bound message does not carry
            // over; if several options are marked selected, the last one wins.
            selectedValue = null;
            if(options != null) {
                for(int optionIndex=0; optionIndex < options.size(); optionIndex++){
                    JsonElement element = options.get(optionIndex);
                    if (element.isJsonObject()) {
                        JsonObject optionObj = element.getAsJsonObject();
                        // An option with "selected": false, or without that key, is ignored.
                        if(optionObj.has("selected") && Boolean.TRUE.equals(optionObj.get("selected").getAsBoolean())){
                            selectedValue = parseValue(optionObj);
                        }
                    }
                }
            }

            // A missing multiple flag means single selection.
            multipleSelection = message.getMeta().getInputCard().isMultiple() != null && Boolean.TRUE.equals(message.getMeta().getInputCard().isMultiple());
            maxSelection = message.getMeta().getInputCard().getMaximumSelection();
            minSelection = message.getMeta().getInputCard().getMinimumSelection();
            selectLabel = message.getMeta().getInputCard().getSelectLabel();
            // Captured at bind time, so every opening of the dialog starts from the card's
            // preselected option, even if the user deselected it in an earlier opening.
            Message.RespondedMessage.Value inputValue = selectedValue;
            // Serves both the input row and its container; each click clears the shared list and
            // builds a new dialog, adapter and chip callback.
            View.OnClickListener dropdownClickListener = v -> {
                selectedValues.clear();
                AlertDialog.Builder alertDialogBuilder = AlertDialogUtil.createAlertDialogBuilder(v.getContext());
                AlertDialog dialog;
                // The view's context must be an AppCompatActivity, or this cast throws.
                LayoutInflater layoutInflater = ((AppCompatActivity) v.getContext()).getLayoutInflater();
                View view = layoutInflater.inflate(R.layout.o, null);
                alertDialogBuilder.setView(view);

                View searchHintTextView = view.findViewById(R.id.u4);

                FlowLayout flowLayout = view.findViewById(R.id.I4);

                TextView doneTextView = view.findViewById(R.id.v4);

                // An empty or missing select label keeps the layout's default text.
                if(selectLabel != null && selectLabel.length() > 0) {
                    doneTextView.setText(selectLabel);
                }
                doneTextView.setTypeface(ChatPrefs.getTypeface());
                // Done starts in the tertiary text color; the chip callback switches it to the
                // accent color once anything is picked.
                doneTextView.setTextColor(ViewUtils.getAttrColor(doneTextView.getContext(), android.R.attr.textColorTertiary));

                TextView cancelTextView = view.findViewById(R.id.r4);
                cancelTextView.setTypeface(ChatPrefs.getTypeface());
                cancelTextView.setTextColor(ViewUtils.getAttrColor(cancelTextView.getContext(), android.R.attr.textColorTertiary));

                cancelTextView.setPadding(getHorizontalPadding(),getVerticalPadding(),getHorizontalPadding(),getVerticalPadding());
                doneTextView.setPadding(getHorizontalPadding(),getVerticalPadding(),getHorizontalPadding(),getVerticalPadding());

                LiveChatUtil.applySelectableItemBackground(cancelTextView);
                LiveChatUtil.applySelectableItemBackground(doneTextView);

                EditText searchFilterEditText = view.findViewById(R.id.t4);
                searchFilterEditText.setTypeface(ChatPrefs.getMediumTypeface());

                RelativeLayout textContainer = view.findViewById(R.id.w4);
                textContainer.getBackground().setColorFilter(ViewUtils.getAttrColor(textContainer.getContext(), R.attr.M1),PorterDuff.Mode.SRC_ATOP);

                TextView noOptionTextView = view.findViewById(R.id.H4);
                // Hidden until a search returns no matches.
                noOptionTextView.setVisibility(View.GONE);

                RecyclerView optionsRecyclerView = view.findViewById(R.id.s4);
                // Created here so the confirm and cancel listeners can hold it, and shown only
                // after they are attached.
                dialog = alertDialogBuilder.create();
                if(dialog.getWindow() != null) {
                    dialog.getWindow().setBackgroundDrawableResource(R.drawable.Q3);
                }

                // Seeds the fresh list with the preselected option; contains guards against adding
                // it twice.
                if(inputValue != null && inputValue.getLabel() !=null && inputValue.getLabel().length() > 0) {
                    if(!selectedValues.contains(inputValue)) {
                        selectedValues.add(inputValue);
                    }
                }

                // Rebuilds the chips shown for the current selection
                SelectionCallback selectionCallback = (selectedValues, callback) -> {
                    // Read fresh on every call, so once a deselect clears it, it is no longer
                    // added back. When it is missing from the list it is added and the callback
                    // runs again. That second run finds it present, skips this branch and draws
                    // every chip, so the first run stops there; the recursion is one level deep.
                    Message.RespondedMessage.Value selectedValue = this.selectedValue;
                    // Each run starts from the empty state: no chips, the search hint shown, Done
                    // in tertiary.
                    flowLayout.removeAllViews();
                    searchHintTextView.setVisibility(View.VISIBLE);
                    flowLayout.setVisibility(View.GONE);
                    doneTextView.setTextColor(ViewUtils.getAttrColor(doneTextView.getContext(), android.R.attr.textColorTertiary));
                    if (selectedValue != null && selectedValue.getLabel() != null && selectedValue.getLabel().length() > 0) {
                        if(!selectedValues.contains(selectedValue)) {
                            // At this point the preselected option is added to the list at most
                            // once, and Done turns to the accent color.
                            selectedValues.add(selectedValue);
                            doneTextView.setTextColor(ViewUtils.getAttrColor(doneTextView.getContext(), ThemeAttrs.accentAttr));
                            View selectedValueContainer = LayoutInflater.from(itemView.getContext()).inflate(R.layout.w, null);
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                    FrameLayout.LayoutParams.WRAP_CONTENT,
                                    FrameLayout.LayoutParams.WRAP_CONTENT
                            );
                            LinearLayout valueContainer = selectedValueContainer.findViewById(R.id.F4);
                            valueContainer.setLayoutParams(params);
                            valueContainer.setBackground(ViewUtils.createRoundedBackground(Color.TRANSPARENT, ViewUtils.getAttrColor(valueContainer.getContext(), R.attr.M1),ChatPrefs.dpToPx(20),ChatPrefs.dpToPx(1.5f),ViewUtils.getAttrColor(valueContainer.getContext(), R.attr.T1)));
                            ImageView imageView = selectedValueContainer.findViewById(R.id.E4);
                            imageView.setColorFilter(ViewUtils.getAttrColor(imageView.getContext(), R.attr.j));
                            TextView textView = selectedValueContainer.findViewById(R.id.G4);
                            textView.setTextColor(ViewUtils.getAttrColor(textView.getContext(), android.R.attr.textColorPrimary));
                            textView.setTypeface(ChatPrefs.getMediumTypeface());
                            textView.setText(selectedValue.getLabel());
                            searchHintTextView.setVisibility(View.INVISIBLE);
                            flowLayout.setVisibility(View.VISIBLE);
                            flowLayout.addView(selectedValueContainer);
                            imageView.setOnClickListener(new SelectionToggleListener(this, selectedValues, selectedValue));
                            callback.onSelectionChanged(selectedValues, callback);
                            return;
                        }
                    }
                    // One chip per picked value, each with its remove icon tied to its list index.
                    // With picks [A, B], tapping B's icon removes index 1 and reruns this
                    // callback, leaving one chip. An empty list skips the loop and keeps the empty
                    // state.
                    for (int index = 0; index < selectedValues.size(); index++) {
                        doneTextView.setTextColor(ViewUtils.getAttrColor(doneTextView.getContext(), ThemeAttrs.accentAttr));
                        View selectedValueContainer = LayoutInflater.from(itemView.getContext()).inflate(R.layout.w, null);
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.WRAP_CONTENT,
                                FrameLayout.LayoutParams.WRAP_CONTENT
                        );
                        LinearLayout valueContainer = selectedValueContainer.findViewById(R.id.F4);
                        valueContainer.setLayoutParams(params);
                        valueContainer.setBackground(ViewUtils.createRoundedBackground(Color.TRANSPARENT, ViewUtils.getAttrColor(valueContainer.getContext(), R.attr.M1),ChatPrefs.dpToPx(20),ChatPrefs.dpToPx(1.5f),ViewUtils.getAttrColor(valueContainer.getContext(), R.attr.T1)));
                        ImageView imageView = selectedValueContainer.findViewById(R.id.E4);
                        imageView.setColorFilter(ViewUtils.getAttrColor(imageView.getContext(), R.attr.j));
                        TextView textView = selectedValueContainer.findViewById(R.id.G4);
                        textView.setTextColor(ViewUtils.getAttrColor(textView.getContext(), android.R.attr.textColorPrimary));
                        textView.setTypeface(ChatPrefs.getMediumTypeface());
                        textView.setText(((Message.RespondedMessage.Value) selectedValues.get(index)).getLabel());
                        searchHintTextView.setVisibility(View.INVISIBLE);
                        flowLayout.setVisibility(View.VISIBLE);
                        flowLayout.addView(selectedValueContainer);
                        imageView.setOnClickListener(new IndexedSelectionListener(this, selectedValues, index, callback));
                    }
                };

                // A new adapter over the full options for each opening; keeping it in the field
                // lets refreshAdapter and the filter watcher reach this dialog's rows.
                optionAdapter = new OptionAdapter(options, selectionCallback);
                optionsRecyclerView.setAdapter(optionAdapter);
                optionsRecyclerView.setHasFixedSize(true);
                optionsRecyclerView.setLayoutManager(new LinearLayoutManager(v.getContext()));

                // Must come after the adapter assignment, as the watcher calls optionAdapter on
                // every text change.
                searchFilterEditText.addTextChangedListener(new OptionFilterWatcher(this, noOptionTextView));

                doneTextView.setOnClickListener(new ConfirmClickListener(this, dialog));

                cancelTextView.setOnClickListener(new CancelClickListener(this, dialog));

                dialog.show();

                if(dialog.getWindow() != null) {
                    // Sizes the window to the screen width and display height, each minus 50dp.
                    dialog.getWindow().setLayout(ChatPrefs.getScreenWidth() -ChatPrefs.dpToPx(50), ChatPrefs.getDisplayHeight() - ChatPrefs.dpToPx(50));
                }
            };
            inputContainer.setOnClickListener(dropdownClickListener);
            dropdownContainer.setOnClickListener(dropdownClickListener);
        } else {
            inputContainer.setVisibility(View.GONE);
        }

        bindTimeView(message, isHideDate, footerView);

    }

    /**
     * The callback passes itself as the second argument so the chip listeners it creates can start
     * the next redraw.
     */
    interface SelectionCallback {
        void onSelectionChanged(ArrayList newValues, SelectionCallback callback);
    }

    /**
     * Shows one checkable row per option in its current array, full or filtered; check state comes
     * from the outer selectedValues, so checks survive filtering.
     */
    class OptionAdapter extends RecyclerView.Adapter {
        JsonArray options;
        SelectionCallback callback;
        OptionAdapter(JsonArray options, SelectionCallback callback) {
            this.options = options;
            this.callback = callback;
        }

        public void bindOption(OptionViewHolder holder, int position) {
            JsonElement element = options.get(position);
            if (element.isJsonObject()) {
                JsonObject option = element.getAsJsonObject();

                // A JSON null label shows as empty text.
                String label = !option.get("label").isJsonNull() ? option.get("label").getAsString() : null;
                Message.RespondedMessage.Value value = parseValue(option);

                holder.labelView.setText(label);

                // Rows are checked by membership in the shared list; binding a checked row also
                // reruns the chip callback, so each rebind redraws the chips.
                if(!selectedValues.contains(value)) {
                    holder.checkBox.setChecked(false);
                } else {
                    holder.checkBox.setChecked(true);
                    callback.onSelectionChanged(selectedValues, callback);
                }

                // In multiple mode a row tap toggles this value and refuses an add once
                // maxSelection values are picked; in single mode it replaces the list with this
                // value, or empties the list when the value was already picked.
                holder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(multipleSelection) {
                            if (!selectedValues.contains(value)) {
                                // With maxSelection 2 and [A, B] picked, tapping C shows a toast
                                // and leaves the list and checkbox unchanged.
                                if(maxSelection != 0 && selectedValues.size() == maxSelection) {
                                    Toast.makeText(holder.container.getContext(), R.string.h2, Toast.LENGTH_SHORT).show();
                                } else {
                                    holder.checkBox.setChecked(true);
                                    selectedValues.add(value);
                                }
                            } else {
                                holder.checkBox.setChecked(false);
                                selectedValues.remove(value);
                                Message.RespondedMessage.Value selectedValueInMsg = selectedValue;
                                // Deselecting the card's preselected option, matched by label
                                // ignoring case, clears selectedValue so the chip callback does
                                // not add it back.
                                if(selectedValueInMsg != null && selectedValueInMsg.getLabel() != null && selectedValueInMsg.getLabel().equalsIgnoreCase(label)) {
                                    selectedValue = null;
                                }
                            }
                        } else {
                            selectedValue = null;
                            if (!selectedValues.contains(value)) {
                                selectedValues.clear();
                                selectedValues.add(value);
                                holder.checkBox.setChecked(true);
                            } else {
                                selectedValues.clear();
                                holder.checkBox.setChecked(false);
                            }
                            // Rebinds every row so the previously checked one unchecks.
                            optionAdapter.notifyDataSetChanged();
                        }
                        // Redraws the chips from the updated list.
                        callback.onSelectionChanged(getOuter().selectedValues, callback);
                    }
                });

                // The checkbox takes its own clicks, so it repeats the row logic. CompoundButton
                // has already toggled itself before onClick runs, so a refused pick must uncheck
                // it again. In single mode selectedValue is cleared when another row is picked or
                // when the matching value is deselected.
                holder.checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(multipleSelection) {
                            if (!selectedValues.contains(value)) {
                                if(maxSelection != 0 && selectedValues.size() == maxSelection) {
                                    Toast.makeText(holder.container.getContext(), R.string.h2, Toast.LENGTH_SHORT).show();
                                    holder.checkBox.setChecked(false);
                                } else {
                                    holder.checkBox.setChecked(true);
                                    selectedValues.add(value);
                                }
                            } else {
                                holder.checkBox.setChecked(false);
                                selectedValues.remove(value);
                                Message.RespondedMessage.Value selectedValueInMsg = selectedValue;
                                if(selectedValueInMsg != null && selectedValueInMsg.getLabel() != null && selectedValueInMsg.getLabel().equalsIgnoreCase(label)) {
                                    selectedValue = null;
                                }
                            }
                        } else {
                            if (!selectedValues.contains(value)) {
                                selectedValue = null;
                                selectedValues.clear();
                                selectedValues.add(value);
                                holder.checkBox.setChecked(true);
                            } else {
                                selectedValues.clear();
                                holder.checkBox.setChecked(false);
                                Message.RespondedMessage.Value selectedValueInMsg = selectedValue;
                                if(selectedValueInMsg != null && selectedValueInMsg.getLabel() != null && selectedValueInMsg.getLabel().equalsIgnoreCase(label)) {
                                    selectedValue = null;
                                }
                            }
                            // As with the row tap, rebinds all rows so only the picked one stays
                            // checked.
                            optionAdapter.notifyDataSetChanged();
                        }
                        callback.onSelectionChanged(getOuter().selectedValues, callback);
                    }
                });
            }
        }

        @Override
        public OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated against the parent for its layout params but not attached; RecyclerView
            // attaches it.
            return new OptionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.Q, parent, false));
        }

        /**
         * The filter watcher passes either the filtered or the full array; the selection list is
         * not touched.
         */
        public void updateOptions(JsonArray options) {
            this.options = options;
            notifyDataSetChanged();
        }

        /**
         * Lets the click listeners name the holder whose selectedValues they pass to the callback.
         */
        final DropdownInputViewHolder getOuter() {
            return DropdownInputViewHolder.this;
        }

        @Override
        public int getItemCount() {
            // Null options give zero rows rather than an error.
            return options == null ? 0 : options.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Every holder comes from onCreateViewHolder, so the cast holds.
            bindOption((OptionViewHolder)holder, position);
        }

        public class OptionViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
            RelativeLayout container;
            AppCompatCheckBox checkBox;
            TextView labelView;

            /**
             * Looks up the row's container, checkbox and label once per created row.
             */
            public OptionViewHolder(View itemView) {
                super(itemView);
                this.container = itemView.findViewById(R.id.J4);
                this.checkBox = itemView.findViewById(R.id.D4);
                this.labelView = itemView.findViewById(R.id.K4);
                labelView.setTypeface(ChatPrefs.getMediumTypeface());
                labelView.setTextColor(ViewUtils.getAttrColor(this.labelView.getContext(), R.attr.f2));
            }
        }
    }
}

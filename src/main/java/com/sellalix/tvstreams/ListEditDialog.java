/*
 * Builds a dialog that creates or edits a StreamSource. The constructor inflates the layout and
 * binds each view to a public field. When a list is passed, it copies the list's values into the
 * inputs and locks the URL. When null is passed, it enters create mode and attaches handlers to
 * the URL field and the browse button instead. Listener objects from app.ui receive this dialog,
 * so they can reach its fields and its update methods. updatePasteButton reads the clipboard, and
 * openFilePicker hands the document choice back to the activity. ListSaveListener is the contract
 * for reporting a saved list.
 */
package com.sellalix.tvstreams;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.ui.ButtonClickListener;
import app.ui.ButtonClickListener2;
import app.ui.ClickActionListener;
import app.ui.ClickDispatcher;
import app.ui.DialogClickListener3;
import app.ui.DialogClickListener4;
import app.ui.FilePathTextWatcher;
import app.ui.MultiActionClickListener2;
import app.ui.MultiActionClickListener4;
import app.ui.MultiClickListener;
import app.ui.ActionClickListener;
import app.ui.PrimaryViewVisibilityListener;
import app.ui.RadioCheckListener;
import app.ui.SecondaryViewVisibilityListener;
import app.ui.StreamSource;
import app.ui.TextSetClickListener;
import app.ui.ToggleCheckListener;
import app.ui.ToggleEnableListener;

import java.util.Map;

public final class ListEditDialog extends Dialog {

    /**
     * Used for the clipboard service, for the external files directory and to start the picker,
     * whose result returns to this activity.
     */
    public final Activity activity;

    public EditText pathInput;
    public EditText titleInput;
    public EditText urlInput;
    public EditText nameInput;
    public EditText tagsInput;
    public EditText logoInput;
    public EditText durationInput;

    public Button pasteButton;
    public Button browseButton;
    public CheckBox ccCheckBox;
    public CheckBox videoCheckBox;
    public CheckBox audioCheckBox;

    public RadioGroup qualityGroup;
    public CheckBox enabledCheckBox;

    public TextView durationLabel;
    public EditText descriptionInput;

    public LinearLayout optionsLayout;
    public CheckBox optionsCheckBox;
    public LinearLayout linksLayout;
    public CheckBox linksCheckBox;
    public EditText headersInput;

    public EditText groupsInput;

    public EditText epgUrlInput;
    public EditText userAgentInput;

    public static final int DEFAULT_FLAG = 0;

    /**
     * Null in create mode. Otherwise it is the source whose values fill the inputs; being final,
     * one dialog edits at most one list.
     */
    public final StreamSource editedList;
    /**
     * Mirrors editedList == null and is set again in both constructor branches.
     */
    public boolean isNewList = true;
    public long lastClickTime = 0;
    public long lastSaveTime = 0;

    /**
     * Null until a caller assigns it.
     */
    public ListSaveListener listener = null;

    public ListEditDialog(Activity activity, StreamSource list) {

        super(activity);

        editedList = list;

        this.activity = activity;
        // requestWindowFeature must run before setContentView, or the window throws; the left icon
        // it enables is what updateIconForType later sets.
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.app_list_edit_dialog);
        // Touches outside the window do not cancel the dialog, but the back key still can because
        // cancelability keeps its default.
        setCanceledOnTouchOutside(false);

        urlInput = findViewById(R.id.urlInput);

        pasteButton = findViewById(R.id.pasteButton);
        browseButton = findViewById(R.id.browseButton);

        epgUrlInput = findViewById(R.id.epgUrlInput);
        nameInput = findViewById(R.id.nameInput);
        logoInput = findViewById(R.id.logoInput);

        linksLayout = findViewById(R.id.linksLayout);
        optionsLayout = findViewById(R.id.optionsLayout);

        linksCheckBox = findViewById(R.id.linksCheckBox);
        optionsCheckBox = findViewById(R.id.optionsCheckBox);

        userAgentInput = findViewById(R.id.userAgentInput);

        groupsInput = findViewById(R.id.groupsInput);

        headersInput = findViewById(R.id.headersInput);
        descriptionInput = findViewById(R.id.descriptionInput);

        tagsInput = findViewById(R.id.tagsInput);

        durationInput = findViewById(R.id.durationInput);
        durationLabel = findViewById(R.id.durationLabel);

        qualityGroup = findViewById(R.id.qualityGroup);

        enabledCheckBox = findViewById(R.id.enabledCheckBox);

        ccCheckBox = findViewById(R.id.ccCheckBox);
        audioCheckBox = findViewById(R.id.audioCheckBox);
        videoCheckBox = findViewById(R.id.videoCheckBox);

        pathInput = findViewById(R.id.pathInput);
        titleInput = findViewById(R.id.titleInput);

        // Edit mode fills each input from editedList. The pairing crosses field names, for example
        // tagsInput gets getName(), pathInput gets getReferer() and headersInput gets
        // getUserAgent(), so check both sides before moving a value.
        if (editedList != null) {

            setTitle("Edit List");

            isNewList = false;

            // getUri() is dereferenced here and again for the scheme check, so an edited list must
            // carry a URI.
            urlInput.setText(editedList.getUri().toString());

            tagsInput.setText(editedList.getName());

            pathInput.setText(editedList.getReferer());
            headersInput.setText(editedList.getUserAgent());

            // Each header whose key matches one of eight names fills the matching group input.
            // NAME and URL do not count as group fields, while the other six set isGroupAdded.
            // Empty keys are skipped, and unknown keys match no case and change nothing.
            if (editedList.getHeaders() != null && !editedList.getHeaders().isEmpty())
            {
                boolean isGroupAdded = false;

                for (Map.Entry<String, String> entry : editedList.getHeaders().entrySet())
                {
                    if (!TextUtils.isEmpty(entry.getKey()))
                    {
                        switch (entry.getKey())
                        {
                            case "NAME":
                                ((EditText) findViewById(R.id.groupNameInput)).setText(entry.getValue());
                                break;
                            case "URL":
                                ((EditText) findViewById(R.id.groupUrlInput)).setText(entry.getValue());
                                break;
                            case "VIDEO_CODEC":
                                ((EditText) findViewById(R.id.groupVideoCodecInput)).setText(entry.getValue());
                                isGroupAdded = true;
                                break;
                            case "VIDEO_WIDTH":
                                ((EditText) findViewById(R.id.groupVideoWidthInput)).setText(entry.getValue());
                                isGroupAdded = true;
                                break;
                            case "VIDEO_HEIGHT":
                                ((EditText) findViewById(R.id.groupVideoHeightInput)).setText(entry.getValue());
                                isGroupAdded = true;
                                break;
                            case "AUDIO":
                                ((EditText) findViewById(R.id.groupAudioInput)).setText(entry.getValue());
                                isGroupAdded = true;
                                break;
                            case "CC":
                                ((EditText) findViewById(R.id.groupCcInput)).setText(entry.getValue());
                                isGroupAdded = true;
                                break;
                            case "BITRATE":
                                ((EditText) findViewById(R.id.groupBitrateInput)).setText(entry.getValue());
                                isGroupAdded = true;
                                break;
                            case "QUALITY":
                                ((EditText) findViewById(R.id.groupQualityInput)).setText(entry.getValue());
                                isGroupAdded = true;
                                break;
                        }

                        // Called for every non-empty key with the running flag. Because the flag
                        // never resets, the section ends expanded if any of the six keys appeared,
                        // whatever the map order; for example, {NAME, AUDIO} gives false and then
                        // true.
                        updateGroupsToggle(isGroupAdded);
                    }
                }
            }

            titleInput.setText(editedList.getOrigin());

            // getCategory() is read as comma-separated KEY:VALUE pairs. For example,
            // "NAME:News,AUDIO:aac" puts News into categoryNameInput and aac into
            // categoryAudioInput, and expands the groups section.
            if (editedList.getCategory() != null && !editedList.getCategory().isEmpty()) {

                String[] groupsData;
                String[] categories = editedList.getCategory().split(",");
                boolean isGroupAdded = false;

                for (String value : categories) {

                    if (value != null) {
                        // Only entries that split into exactly two parts are used. An entry with
                        // no colon, or with more than one such as a value holding "://", is
                        // skipped.
                        groupsData = value.split(":");

                        if (groupsData.length == 2) {

                            switch (groupsData[0])
                            {
                                case "NAME":
                                    ((EditText) findViewById(R.id.categoryNameInput)).setText(groupsData[1]);
                                    break;
                                case "URL":
                                    ((EditText) findViewById(R.id.categoryUrlInput)).setText(groupsData[1]);
                                    break;
                                case "VIDEO_CODEC":
                                    if (!TextUtils.isEmpty(groupsData[0])) isGroupAdded = true;
                                    ((EditText) findViewById(R.id.categoryVideoCodecInput)).setText(groupsData[1]);
                                    break;
                                case "VIDEO_WIDTH":
                                    if (!TextUtils.isEmpty(groupsData[0])) isGroupAdded = true;
                                    ((EditText) findViewById(R.id.categoryVideoWidthInput)).setText(groupsData[1]);
                                    break;
                                case "VIDEO_HEIGHT":
                                    if (!TextUtils.isEmpty(groupsData[0])) isGroupAdded = true;
                                    ((EditText) findViewById(R.id.categoryVideoHeightInput)).setText(groupsData[1]);
                                    break;
                                case "AUDIO":
                                    if (!TextUtils.isEmpty(groupsData[0])) isGroupAdded = true;
                                    ((EditText) findViewById(R.id.categoryAudioInput)).setText(groupsData[1]);
                                    break;
                                case "CC":
                                    if (!TextUtils.isEmpty(groupsData[0])) isGroupAdded = true;
                                    ((EditText) findViewById(R.id.categoryCcInput)).setText(groupsData[1]);
                                    break;
                                case "BITRATE":
                                    if (!TextUtils.isEmpty(groupsData[0])) isGroupAdded = true;
                                    ((EditText) findViewById(R.id.categoryBitrateInput)).setText(groupsData[1]);
                                    break;
                                case "QUALITY":
                                    if (!TextUtils.isEmpty(groupsData[0])) isGroupAdded = true;
                                    ((EditText) findViewById(R.id.categoryQualityInput)).setText(groupsData[1]);
                                    break;
                            }

                            // Applied after each usable pair with the running flag, so the last
                            // call reflects whether any of the six group keys was present.
                            updateGroupsSection(isGroupAdded);
                        }
                    }
                }
            }

            // linksLayout follows isEnabled() and optionsLayout follows isLive(). Their checkboxes
            // are set to the same values, so each toggle matches what is shown.
            linksLayout.setVisibility(editedList.isEnabled() ? View.VISIBLE : View.GONE);

            optionsLayout.setVisibility(editedList.isLive() ? View.VISIBLE : View.GONE);

            linksCheckBox.setChecked(editedList.isEnabled());
            optionsCheckBox.setChecked(editedList.isLive());

            epgUrlInput.setText(editedList.getTitleTemplateSource());
            userAgentInput.setText(editedList.getStream());
            groupsInput.setText(editedList.getLink());

            nameInput.setText(editedList.getLinkTemplateSource());
            logoInput.setText(editedList.getSummary());

            descriptionInput.setText(editedList.getTitle());

            // isEncrypted() drives this box and, below, whether the index field and the three
            // option checkboxes can be edited.
            enabledCheckBox.setChecked(editedList.isEncrypted());

            // Local file sources hide the index field and store -1.
            if ("file".equalsIgnoreCase(editedList.getUri().getScheme())) {
                durationInput.setVisibility(View.GONE);
                durationLabel.setVisibility(View.GONE);
                durationInput.setText("-1");
            } else {
                durationInput.setVisibility(View.VISIBLE);
                durationLabel.setVisibility(View.VISIBLE);
                durationInput.setText(String.valueOf(editedList.getIndex()));
            }
            // The index field takes its enabled state from isEncrypted() even when it is hidden
            // for file sources.
            durationInput.setEnabled(editedList.isEncrypted());

            ccCheckBox.setEnabled(editedList.isEncrypted());
            ccCheckBox.setChecked(editedList.isChecked());

            audioCheckBox.setChecked(editedList.isSelected());
            videoCheckBox.setChecked(editedList.isPinned());

            // Audio and video can be edited only when both isEncrypted() and isChecked() are true;
            // for example, an encrypted but unchecked list leaves them read-only.
            audioCheckBox.setEnabled(editedList.isEncrypted() && editedList.isChecked());
            videoCheckBox.setEnabled(editedList.isEncrypted() && editedList.isChecked());

            // getRank() selects the type radio: 1 is M3U, 2 is XML, 3 is JSON and 4 is regex. Any
            // other value checks nothing, which updateIconForType treats as no type.
            switch (editedList.getRank())
            {
                case 1:
                    qualityGroup.check(R.id.m3uRadio);
                    break;

                case 2:
                    qualityGroup.check(R.id.xmlRadio);
                    break;

                case 3:
                    qualityGroup.check(R.id.jsonRadio);
                    break;

                case 4:
                    qualityGroup.check(R.id.regexRadio);
                    break;
            }

            // An existing list keeps its URL: the field is disabled, and paste and browse are
            // hidden.
            urlInput.setEnabled(false);
            pasteButton.setVisibility(View.GONE);
            browseButton.setVisibility(View.GONE);

        } else {
            setTitle("Create List");
            isNewList = true;

            // These handlers exist only in create mode; in edit mode the URL field and browse
            // button get none.
            urlInput.addTextChangedListener(new FilePathTextWatcher(this));
            browseButton.setOnClickListener(new ButtonClickListener(this, 1));
        }

        // Listeners are attached after all the setChecked and check calls above, so filling the
        // form fires none of them.
        enabledCheckBox.setOnCheckedChangeListener(new ToggleEnableListener(this));
        qualityGroup.setOnCheckedChangeListener(new RadioCheckListener(this));

        linksCheckBox.setOnCheckedChangeListener(new PrimaryViewVisibilityListener(this));
        optionsCheckBox.setOnCheckedChangeListener(new SecondaryViewVisibilityListener(this));

        ccCheckBox.setOnCheckedChangeListener(new ToggleCheckListener(this));

        findViewById(R.id.durationInputLabelGroup).setOnClickListener(new ClickActionListener(this, 2));
        findViewById(R.id.groupsCheckbox).setOnClickListener(new ClickDispatcher(this, 3));
        findViewById(R.id.headerCheckbox).setOnClickListener(new MultiActionClickListener2(this, 3));

        findViewById(R.id.saveButton).setOnClickListener(new ActionClickListener(this, 1));
        findViewById(R.id.cancelButton).setOnClickListener(new MultiClickListener(this, 1));
        findViewById(R.id.auxButton).setOnClickListener(new ButtonClickListener2(this, 0));
        findViewById(R.id.extraButton).setOnClickListener(new MultiActionClickListener4(this, 2));

        findViewById(R.id.descriptionInputLabelGroup).setOnClickListener(new DialogClickListener4(this, 1));
        findViewById(R.id.tagsInputLabelGroup).setOnClickListener(new DialogClickListener3(this, 1));

        // Sets the icon and option panes once for the initial radio state, because no listener
        // observed the qualityGroup.check above.
        updateIconForType();
    }

    /**
     * Enables paste only in create mode and only when the clipboard's first item yields non-empty
     * text. It prefers the item's text, then its URI, then its intent written as an intent-scheme
     * URI. An empty or unreadable clipboard disables the button.
     */
    public final void updatePasteButton()
    {
        if (editedList != null) {
            return;
        }

        if (pasteButton == null) {
            return;
        }

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        String textData = null;

        if (clipboard != null)
        {
            ClipData clipData = clipboard.getPrimaryClip();

            if (clipData != null)
            {
                ClipData.Item item = clipData.getItemAt(0);

                CharSequence charSeptext = item.getText();
                Uri uri = item.getUri();
                Intent intent = item.getIntent();

                if (charSeptext != null)
                {
                    textData = charSeptext.toString();
                }
                else if (uri != null) {
                    textData = uri.toString();
                }
                else if (intent != null)
                {
                    textData = intent.toUri(Intent.URI_INTENT_SCHEME);
                }

            }
        }

        if (!TextUtils.isEmpty(textData))
        {
            pasteButton.setEnabled(true);
            // Each call creates a new listener holding the clipboard text as it is now, so later
            // clipboard changes need another call.
            pasteButton.setOnClickListener(new TextSetClickListener(this, textData));
        }
        else
            pasteButton.setEnabled(false);
    }

    /**
     * Requests an openable document of type text/xml. The choice arrives in the activity's
     * onActivityResult with request code 207, not in this dialog.
     */
    public final void openFilePicker()
    {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        intent.setType("text/xml");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // EXTRA_INITIAL_URI exists from API 26, hence the version check.
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath());
        }

        activity.startActivityForResult(intent, 207);
    }

    /**
     * Reads the four type radios and shows the matching left icon and option pane. If several were
     * checked, regex wins over XML, XML over JSON, and JSON over M3U. M3U has no pane of its own,
     * so both it and the no-type case hide all three panes.
     */
    public final void updateIconForType() {
        final boolean isRegex = ((RadioButton) findViewById(R.id.regexRadio)).isChecked();
        final boolean isM3u = ((RadioButton) findViewById(R.id.m3uRadio)).isChecked();
        final boolean isXml = ((RadioButton) findViewById(R.id.xmlRadio)).isChecked();
        final boolean isJson = ((RadioButton) findViewById(R.id.jsonRadio)).isChecked();

        final View optionRegex = findViewById(R.id.regexOptions);
        final View optionXml = findViewById(R.id.xmlOptions);
        final View optionJson = findViewById(R.id.jsonOptions);

        if (isRegex) {
            setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
                    R.drawable.ic_action_regexp_round);
            optionRegex.setVisibility(View.VISIBLE);
            optionJson.setVisibility(View.GONE);
            optionXml.setVisibility(View.GONE);
        } else {
            if (isXml) {
                setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
                        R.drawable.ic_action_xml_round);
                optionXml.setVisibility(View.VISIBLE);
                optionJson.setVisibility(View.GONE);
            } else if (isJson) {
                setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
                        R.drawable.ic_action_json_round);
                optionJson.setVisibility(View.VISIBLE);
                optionXml.setVisibility(View.GONE);
            } else {
                // M3U shows its icon; with no type picked the icon is cleared.
                if (isM3u) {
                    setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
                            R.drawable.ic_action_m3u_round);
                } else {
                    setFeatureDrawable(Window.FEATURE_LEFT_ICON, null);
                }
                optionXml.setVisibility(View.GONE);
                optionJson.setVisibility(View.GONE);

            }
            optionRegex.setVisibility(View.GONE);
        }
    }

    /**
     * Expands or collapses groupsInputGroup and keeps groupsCheckbox in step. true shows the
     * section with the label "Less Groups" and the box checked. false hides it with the label
     * "More Groups" and the box unchecked.
     */
    @SuppressLint("SetTextI18n")
    public final void updateGroupsSection(boolean enabled)
    {
        if (enabled)
        {
            ((CheckBox) findViewById(R.id.groupsCheckbox)).setText("Less Groups");
            ((CheckBox) findViewById(R.id.groupsCheckbox)).setChecked(true);
            findViewById(R.id.groupsInputGroup).setVisibility(View.VISIBLE);
        }
        else
        {
            ((CheckBox) findViewById(R.id.groupsCheckbox)).setText("More Groups");
            ((CheckBox) findViewById(R.id.groupsCheckbox)).setChecked(false);
            findViewById(R.id.groupsInputGroup).setVisibility(View.GONE);
        }
    }

    /**
     * Has the same effect as updateGroupsSection; the constructor calls this one for header keys
     * and the other for category pairs.
     */
    public final void updateGroupsToggle(boolean enabled)
    {
        if (enabled)
        {
            ((CheckBox) findViewById(R.id.groupsCheckbox)).setText("Less Groups");
            ((CheckBox) findViewById(R.id.groupsCheckbox)).setChecked(true);
            findViewById(R.id.groupsInputGroup).setVisibility(View.VISIBLE);
        }
        else
        {
            ((CheckBox) findViewById(R.id.groupsCheckbox)).setText("More Groups");
            ((CheckBox) findViewById(R.id.groupsCheckbox)).setChecked(false);
            findViewById(R.id.groupsInputGroup).setVisibility(View.GONE);
        }
    }

    /**
     * Contract for receiving a saved list together with the flag that says whether it was created
     * rather than edited.
     */
    public interface ListSaveListener {

        void onListSaved(StreamSource list, boolean isNewList);

    }
}

/*
 * Lets the user create or edit an EPG module entry, held as a ListItemInfo, in a dialog. Both
 * constructors settle isCreateMode before calling setupViews. setupViews inflates the layout,
 * adapts the title, file-name field and browse button to the mode, and wires the cancel, save and
 * test buttons to listener objects; the save listener receives the activity and the item.
 */
package com.sellalix.tvstreams;

import android.app.Dialog;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.ui.DialogClickListener3;
import app.ui.EpgSaveClickListener;
import app.ui.ListItemInfo;
import app.ui.ThrottledItemClickListener;
import app.ui.ViewActionClickListener;

import java.io.File;

public final class EpgModuleDialog extends Dialog {
    public static final int DEFAULT_MODE;
    public boolean isCreateMode;
    public long lastSaveTime;
    public long lastUpdateTime;
    public EpgModuleDialogListener listener;

    public interface EpgModuleDialogListener {
        void onModuleSaved(ListItemInfo info, boolean isAdd);
    }

    /**
     * A null item starts create mode with a fresh ListItemInfo; any other item is opened for
     * editing.
     */
    public EpgModuleDialog(EpgModulesEditActivity edit, ListItemInfo listItemInfo) {
        super(edit);
        this.isCreateMode = true;
        this.lastSaveTime = 0L;
        this.lastUpdateTime = 0L;
        this.listener = null;
        ListItemInfo listItemInfo2 = listItemInfo;
        if (listItemInfo == null) {
            listItemInfo2 = new ListItemInfo();
            this.isCreateMode = true;
        } else {
            this.isCreateMode = false;
        }
        setupViews(edit, listItemInfo2);
    }

    /**
     * A non-empty file name opens that file under TVStreams/epg on external storage in edit mode.
     * Without storage permission it shows a toast, dismisses and returns before setupViews runs.
     * An empty or null name starts create mode.
     */
    public EpgModuleDialog(EpgModulesEditActivity edit, String fileName) {
        super(edit);
        ListItemInfo listItemInfo = null;
        boolean createMode = true;
        this.isCreateMode = true;
        this.lastSaveTime = 0L;
        this.lastUpdateTime = 0L;
        this.listener = null;
        if (!TextUtils.isEmpty(fileName)) {
            createMode = false;
            if (!AppUtils.hasStoragePermission(edit, false)) {
                AppUtils.showMessage(Toast.LENGTH_SHORT, "Permission denied to access external storage!");
                dismiss();
                return;
            }
            listItemInfo = AppUtils.loadEpgModule(edit, new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/TVStreams/epg/" + fileName));
        } else {
            listItemInfo = new ListItemInfo();
        }
        this.isCreateMode = createMode;
        setupViews(edit, listItemInfo);
    }

    /**
     * The file-name field is filled only when the item has a file, and the name field takes the
     * item's group.
     */
    public final void populateFields(ListItemInfo listItemInfo) {
        if (listItemInfo.file != null) {
            ((EditText) findViewById(R.id.txtEpgModuleFileName)).setText(listItemInfo.file.getName());
        }
        ((EditText) findViewById(R.id.txtEpgModuleName)).setText(listItemInfo.group);
    }

    public final void setupViews(EpgModulesEditActivity epgModulesEditActivity, ListItemInfo listItemInfo) {
        setContentView(R.layout.dialog_epgmodule);
        setCanceledOnTouchOutside(false);
        // Create mode enables the file-name field and hides browse; edit mode binds browse to the
        // current item and fills the fields.
        if (this.isCreateMode) {
            setTitle("Create EpgModule");
            findViewById(R.id.txtEpgModuleFileName).setEnabled(true);
            findViewById(R.id.btnEpgModuleBrowse).setVisibility(View.GONE);
        } else {
            setTitle("Edit EpgModule");
            findViewById(R.id.btnEpgModuleBrowse).setOnClickListener(new ThrottledItemClickListener(this, listItemInfo));
            populateFields(listItemInfo);
        }
        findViewById(R.id.btnEpgModuleCancel).setOnClickListener(new DialogClickListener3(this, 0));
        findViewById(R.id.btnEpgModuleSave).setOnClickListener(new EpgSaveClickListener(this, epgModulesEditActivity, listItemInfo));
        findViewById(R.id.btnEpgModuleTest).setOnClickListener(new ViewActionClickListener(this, 2));
    }

    static {
        DEFAULT_MODE = 0;
    }
}

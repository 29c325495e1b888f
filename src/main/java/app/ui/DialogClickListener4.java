package app.ui;

import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.sellalix.tvstreams.AppUtils;
import com.sellalix.tvstreams.ChannelEditDialog;
import com.sellalix.tvstreams.ListEditDialog;
import com.sellalix.tvstreams.R;
import com.sellalix.tvstreams.ServerSyncTask;
import com.sellalix.tvstreams.TVStreamsApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * Mode 0 drives a ChannelEditDialog and any other mode a ListEditDialog; the dialog must match the
 * mode or the cast fails.
 */
public final class DialogClickListener4 implements View.OnClickListener {
    public final int mode;
    public final Dialog dialog;

    public DialogClickListener4(Dialog dialog, int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        int mode = this.mode;
        switch (mode) {
            case 0: {
                ChannelEditDialog dlg = (ChannelEditDialog)this.dialog;
                // Clicks within 100 ms of the previous one are dropped, so a double tap runs the
                // lookup only once.
                if(SystemClock.elapsedRealtime() - dlg.lastClickTime >= 100) {
                    dlg.lastClickTime = SystemClock.elapsedRealtime();
                    Database db = TVStreamsApplication.instance.getDatabase();
                    long freeChannelId = -1;
                    synchronized(db) {
                        SQLiteDatabase sqlDB = db.openDatabase();
                        if (sqlDB != null) {
                            long id = 0;
                            // Looks for the lowest unused channel id up to 99999
                            while (true) {
                                // Each id is probed with its own query, starting at 1; past 99999
                                // the loop stops with no id found, leaving freeChannelId at -1.
                                id++;
                                Cursor cursor = sqlDB.query(true, "channels", new String[]{"channel_id"}, "channel_id=" + id, null, null, null, null, "1");
                                boolean free = cursor.getCount() == 0;
                                cursor.close();
                                if (id <= 99999) {
                                    if (!free) {
                                        continue;
                                    }
                                    freeChannelId = id;
                                }
                                // The database is closed only here, on both exits from the loop.
                                db.closeDatabase();
                                break;
                            }
                        }
                    }
                    // The field is left untouched when no id up to 99999 was free or the database
                    // could not be opened.
                    if (freeChannelId > 0) {
                        ((EditText)dlg.findViewById(R.id.text_channel_id)).setText(String.valueOf(freeChannelId));
                    }
                }
                break;
            }
            default: {
                ListEditDialog dlg = (ListEditDialog)this.dialog;
                // The list dialog drops clicks within 500 ms of the previous one.
                if(SystemClock.elapsedRealtime() - dlg.lastClickTime >= 500) {
                    dlg.lastClickTime = SystemClock.elapsedRealtime();
                    StreamSource mList = dlg.editList;
                    StreamSource list = mList;
                    String name = dlg.nameText.getText().toString().trim();
                    String uriString = dlg.uriText.getText().toString().trim();

                    if (!TextUtils.isEmpty(uriString) && !TextUtils.isDigitsOnly(uriString.trim())
                            && uriString.matches("[.\\sa-zA-Z\\d]+")) {
                        ServerSyncTask syncTask = new ServerSyncTask(dlg.context.getApplicationContext());
                        syncTask.clientCountry = uriString;
                        syncTask.execute(new Boolean[0]);
                    }

                    // The radio buttons map to player types 1 to 4; with none checked, a toast is
                    // shown and the switch is left without saving.
                    int selStreamType = ((RadioGroup)dlg.findViewById(R.id.radio_group_select_stream_type)).getCheckedRadioButtonId();
                    int streamType;
                    if (selStreamType == R.id.radio_exoplayer) {
                        streamType = 1;
                    } else if (selStreamType == R.id.radio_vlc) {
                        streamType = 2;
                    } else if (selStreamType == R.id.radio_webplayer) {
                        streamType = 3;
                    } else if (selStreamType == R.id.radio_other_stream_player) {
                        streamType = 4;
                    } else {
                        AppUtils.showMessage(0, "Error: No module selected!");
                        break;
                    }
                    // The checks run in this order and only the first failure is reported; the
                    // dialog stays open.
                    if (TextUtils.isEmpty(uriString)) {
                        AppUtils.showMessage(0, "Error: Missing Uri!");
                    } else if (!AppUtils.isValidStreamUrl(uriString)) {
                        AppUtils.showMessage(0, "Error: Wrong Uri!");
                    } else if (TextUtils.isEmpty(name)) {
                        AppUtils.showMessage(0, "Error: Missing Name!");
                    } else {
                        // A new StreamSource is built only when adding; when editing, the list
                        // given to the dialog is updated in place.
                        if (list == null) {
                            Uri listUri = Uri.parse(uriString);
                            list = new StreamSource(listUri, name);
                        }

                        int lastScan;
                        // File URIs always get lastScan -1; for other URIs, empty or non-numeric
                        // text also falls back to -1.
                        if (!"file".equalsIgnoreCase(list.getUri().getScheme())) {
                            try {
                                lastScan = Integer.parseInt(dlg.lastScanText.getText().toString());
                            } catch (Exception e) {
                                lastScan = -1;
                            }
                        } else {
                            lastScan = -1;
                        }

                        list.setName(name);
                        list.setEnabled(dlg.enabledCheck.isChecked());
                        list.setAutoUpdate(dlg.autoUpdateCheck.isChecked());
                        list.setImportLogos(dlg.importLogosCheck.isChecked());
                        list.setImportEpg(dlg.importEpgCheck.isChecked());
                        list.setPlayerType(streamType);
                        list.setCategory(dlg.categoryText.getText().toString());
                        name = ((EditText)dlg.findViewById(R.id.text_filter_name)).getText().toString();
                        // Filter fields are joined as KEY:value pairs, so name "news" and bitrate
                        // "2000" give "NAME:news,BITRATE:2000". Values are not trimmed and empty
                        // fields are left out.
                        String uriFilter;
                        if (!TextUtils.isEmpty(name)) {
                            uriFilter = "NAME:" + name + ",";
                        } else {
                            uriFilter = "";
                        }

                        name = ((EditText)dlg.findViewById(R.id.text_filter_url)).getText().toString();
                        if (!TextUtils.isEmpty(name)) {
                            uriFilter = uriFilter + "URL:" + name + ",";
                        }

                        name = ((EditText)dlg.findViewById(R.id.text_filter_video_codec)).getText().toString();
                        if (!TextUtils.isEmpty(name)) {
                            uriFilter = uriFilter + "VIDEO_CODEC:" + name + ",";
                        }

                        name = ((EditText)dlg.findViewById(R.id.text_filter_video_width)).getText().toString();
                        if (!TextUtils.isEmpty(name)) {
                            uriFilter = uriFilter + "VIDEO_WIDTH:" + name + ",";
                        }

                        name = ((EditText)dlg.findViewById(R.id.text_filter_video_height)).getText().toString();
                        if (!TextUtils.isEmpty(name)) {
                            uriFilter = uriFilter + "VIDEO_HEIGHT:" + name + ",";
                        }

                        name = ((EditText)dlg.findViewById(R.id.text_filter_audio)).getText().toString();
                        if (!TextUtils.isEmpty(name)) {
                            uriFilter = uriFilter + "AUDIO:" + name + ",";
                        }

                        name = ((EditText)dlg.findViewById(R.id.text_filter_cc)).getText().toString();
                        if (!TextUtils.isEmpty(name)) {
                            uriFilter = uriFilter + "CC:" + name + ",";
                        }

                        name = ((EditText)dlg.findViewById(R.id.text_filter_bitrate)).getText().toString();
                        if (!TextUtils.isEmpty(name)) {
                            uriFilter = uriFilter + "BITRATE:" + name + ",";
                        }

                        name = ((EditText)dlg.findViewById(R.id.text_filter_quality)).getText().toString();
                        if (!TextUtils.isEmpty(name)) {
                            uriFilter = uriFilter + "QUALITY:" + name + ",";
                        }

                        // Drops the comma after the last pair; with no filters the string stays
                        // empty.
                        if (uriFilter.length() > 0 && uriFilter.charAt(uriFilter.length() - 1) == ',') {
                            uriFilter = uriFilter.substring(0, uriFilter.length() - 1);
                        }

                        list.setFilter(uriFilter);
                        list.setRenameTo(dlg.renameToText.getText().toString());
                        // Only non-empty fields get a key, so an empty map means no rename rules.
                        Map<String, String> renameRules = new HashMap<>();
                        name = ((EditText)dlg.findViewById(R.id.text_from_name)).getText().toString();
                        if (!TextUtils.isEmpty(name)) {
                            renameRules.put("NAME", name);
                        }

                        // Reuses uriString, which from here on no longer holds the list URI; the
                        // list's own URI was fixed earlier.
                        uriString = ((EditText)dlg.findViewById(R.id.text_from_url)).getText().toString();
                        if (!TextUtils.isEmpty(uriString)) {
                            renameRules.put("URL", uriString);
                        }

                        name = ((EditText)dlg.findViewById(R.id.text_from_video_codec)).getText().toString();
                        if (!TextUtils.isEmpty(name)) {
                            renameRules.put("VIDEO_CODEC", name);
                        }

                        name = ((EditText)dlg.findViewById(R.id.text_from_video_width)).getText().toString();
                        if (!TextUtils.isEmpty(name)) {
                            renameRules.put("VIDEO_WIDTH", name);
                        }

                        name = ((EditText)dlg.findViewById(R.id.text_from_video_height)).getText().toString();
                        if (!TextUtils.isEmpty(name)) {
                            renameRules.put("VIDEO_HEIGHT", name);
                        }

                        name = ((EditText)dlg.findViewById(R.id.text_from_audio)).getText().toString();
                        if (!TextUtils.isEmpty(name)) {
                            renameRules.put("AUDIO", name);
                        }

                        name = ((EditText)dlg.findViewById(R.id.text_from_cc)).getText().toString();
                        if (!TextUtils.isEmpty(name)) {
                            renameRules.put("CC", name);
                        }

                        name = ((EditText)dlg.findViewById(R.id.text_from_bitrate)).getText().toString();
                        if (!TextUtils.isEmpty(name)) {
                            renameRules.put("BITRATE", name);
                        }

                        name = ((EditText)dlg.findViewById(R.id.text_from_quality)).getText().toString();
                        if (!TextUtils.isEmpty(name)) {
                            renameRules.put("QUALITY", name);
                        }

                        list.setRenameRules(renameRules);
                        list.setUserAgent(dlg.userAgentText.getText().toString());
                        list.setReferer(dlg.refererText.getText().toString());
                        list.setOrigin(dlg.originText.getText().toString());
                        list.setCookie(dlg.cookieText.getText().toString());
                        list.setHeaders(dlg.headersText.getText().toString());
                        list.setEpgUrl(dlg.epgUrlText.getText().toString());
                        list.setLogoUrl(dlg.logoUrlText.getText().toString());
                        list.setHideDuplicates(dlg.hideDuplicatesCheck.isChecked());
                        list.setCheckStreams(dlg.checkStreamsCheck.isChecked());
                        list.setLastScan(lastScan);
                        // An id below 0 marks an unsaved list, which takes whatever id findListId
                        // returns for the same URI and name before it is saved.
                        if (list.getId() < 0) {
                            long listID = TVStreamsApplication.instance.getDatabase().findOrCreateListId(list.getUri(), list.getName());
                            list.setId(listID);
                        }

                        long listID = TVStreamsApplication.instance.getDatabase().saveList(list);
                        // Only a positive id counts as success; the listener then gets the saved
                        // list and the dialog's position.
                        if (listID > 0) {
                            list.setId(listID);
                            if (dlg.saveListener != null) {
                                dlg.saveListener.onListSaved(list, dlg.position);
                            }

                            // A failing dismiss is logged and does not undo the save.
                            try {
                                dlg.dismiss();
                            } catch (Exception e) {
                                AnalyticsLogger.logError(e, e, "AppError", "b0");
                            }
                        } else {
                            AppUtils.showMessage(0, "Error while trying to write to database!");
                        }
                    }
                }
            }
        }
    }
}

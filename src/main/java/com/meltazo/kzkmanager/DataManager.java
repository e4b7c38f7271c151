/*
 * Stores phone-line records as comma-separated text in an app-named folder on external storage. A
 * single summary.txt holds one row per line, and a separate file per number holds that record's
 * fields followed by its change-log lines. writeNumberInfo compares the new record with the stored
 * copy and appends an update log, then rewrites the per-number file. It then reloads summary.txt,
 * moves the record to the front and rewrites the summary. The summary list is shared state that
 * exists only after loadSummaryData has run, and free-text fields pass through a small escape so
 * commas inside values do not split columns.
 */
package com.meltazo.kzkmanager;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * データの保存・読み込みを担当するクラス
 */
public class DataManager {
    /**
     * Used both to look up string resources for log labels and to show toasts.
     */
    private Context appContext;
    /**
     * Ends with "/", so file names such as "summary.txt" or a number plus ".txt" are appended
     * directly.
     */
    private String logDir;

    /**
     * Null until loadSummaryData first runs, so getSummaryData and storeSummaryData depend on a
     * load having happened.
     */
    private List<NumberInfo> summary;

    public DataManager(Context context) {
        // アプリケーションのコンテキストを保持
        appContext = context;
        // ログデータの保存先を設定
        logDir = Environment.getExternalStorageDirectory() + "/" + appContext.getString(R.string.app_name) + "/";
    }


    /**
     * Summary読み出し
     */
    public void loadSummaryData() {
        // A fresh list is built on every call, so callers holding an earlier list from
        // getSummaryData keep the old contents.
        summary = new ArrayList<>();
        // サマリーファイルの読み込み
        File logFileSummary = new File(logDir + "summary.txt");
        try {
            // On first run this creates the folder and an empty summary file, so the read below
            // yields zero rows instead of a FileNotFoundException.
            if (!logFileSummary.exists()) {
                logFileSummary.getParentFile().mkdirs();
                logFileSummary.createNewFile();
            }
            FileInputStream fis = new FileInputStream(logFileSummary);
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader br = new BufferedReader(isr);

            String line;
            while ((line = br.readLine()) != null) {
                String[] split = line.split(",");
                // The row layout is chosen by column count. 11 is the current layout, with escaped
                // text and the contract type at index 3. 10 is an earlier layout without a
                // contract type, so the type is 0 and the text is not unescaped. Any other count
                // is read as the oldest layout, with no note column and an empty note.
                if (split.length == 11) {
                    // 新フォーマット
                    int cType;
                    try {
                        // The contract type may be a number or a legacy boolean. For example, "3"
                        // gives 3, "true" gives 2, and "false" or any other non-numeric text gives
                        // 1.
                        cType = Integer.valueOf(split[3]);
                    } catch (NumberFormatException e0) {
                        // 数値に変換できなかった=boolean型
                        if (split[3].equals("true"))
                            cType = 2;
                        else
                            cType = 1;
                    }
                    summary.add(new NumberInfo(
                            getRawFromEscaped(split[0]),
                            Integer.valueOf(split[1]),
                            getRawFromEscaped(split[2]),
                            cType,
                            getRawFromEscaped(split[4]),
                            getRawFromEscaped(split[5]),
                            getRawFromEscaped(split[6]),
                            getRawFromEscaped(split[7]),
                            Common.getCalendar(split[8]),
                            Common.getCalendar(split[9]),
                            Common.getCalendar(split[10])
                    ));
                } else if (split.length == 10) {
                    summary.add(new NumberInfo(
                            split[0],
                            Integer.valueOf(split[1]),
                            split[2],
                            0,
                            split[3],
                            split[4],
                            split[5],
                            split[6],
                            Common.getCalendar(split[7]),
                            Common.getCalendar(split[8]),
                            Common.getCalendar(split[9])
                    ));
                } else {
                    summary.add(new NumberInfo(
                            split[0],
                            Integer.valueOf(split[1]),
                            split[2],
                            0,
                            split[3],
                            split[4],
                            split[5],
                            "",
                            Common.getCalendar(split[6]),
                            Common.getCalendar(split[7]),
                            Common.getCalendar(split[8])
                    ));
                }
            }
            // The readers are closed only after a full read; on an exception they are left
            // unclosed and the rows read so far stay in summary.
            br.close();
            isr.close();
            fis.close();
        } catch (FileNotFoundException e1) {
            // Both failures show a toast and leave summary holding whatever rows were parsed
            // before the error.
            Toast.makeText(
                    appContext,
                    "データファイルが見つかりません。",
                    Toast.LENGTH_SHORT
            ).show();
        } catch (IOException e2) {
            Toast.makeText(
                    appContext,
                    "I/Oエラー。" + logDir + "に書き込めません。",
                    Toast.LENGTH_SHORT
            ).show();
        }
    }

    /**
     * Summary取り出し
     */
    public List<NumberInfo> getSummaryData() {
        // Returns the live list rather than a copy, so edits by the caller change what
        // storeSummaryData writes.
        return summary;
    }

    /**
     * Summary書き込み
     *
     * @return 書き込み成功
     */
    public boolean storeSummaryData() {
        try {
            // Passing append=false overwrites the whole file, so each call writes exactly the
            // current contents of summary in list order.
            FileWriter writer = new FileWriter(logDir + "summary.txt", false);
            for (NumberInfo line : summary) {
                writer.append(line.getNumber());
                writer.append(",");
                writer.append(String.valueOf(line.getCarrier()));
                writer.append(",");
                writer.append(getEscapedFromRaw(line.getPlan()));
                writer.append(",");
                // The contract type is written as an integer, so on reload the numeric branch is
                // taken rather than the boolean fallback.
                writer.append(String.valueOf(line.getContractType()));
                writer.append(",");
                writer.append(getEscapedFromRaw(line.getIccid()));
                writer.append(",");
                writer.append(getEscapedFromRaw(line.getModel()));
                writer.append(",");
                writer.append(getEscapedFromRaw(line.getIMEI()));
                writer.append(",");
                writer.append(getEscapedFromRaw(line.getNote()));
                writer.append(",");
                // Dates are formatted with Common.getDateString and parsed back on load with
                // Common.getCalendar.
                writer.append(Common.getDateString(line.getContractDate()));
                writer.append(",");
                writer.append(Common.getDateString(line.getLastBuyDate()));
                writer.append(",");
                writer.append(Common.getDateString(line.getLastCommitDate()));
                writer.append("\n");
            }
            writer.close();
        } catch (IOException e) {
            // Any write error yields false; rows appended before the error may already be in the
            // file.
            return false;
        }
        return true;
    }

    /**
     * 回線情報書き込み
     *
     * @param number 回線情報
     * @return 書き込み成功
     */
    public boolean writeNumberInfo(NumberInfo number) {
        try {
            // The file name is the number itself plus ".txt", which is why the number is not
            // stored as a column inside the file.
            File save = new File(logDir + number.getNumber() + ".txt");
            if (save.exists()) {
                // When a stored copy exists, it supplies the existing log (carried over before new
                // entries) and the old values to compare against.
                NumberInfo old = readNumberInfo(number.getNumber());
                number.setLog(old.getLog());
                List<String> newLog = new ArrayList<>();

                // Each save of an existing record adds an "Update : <date>" header even if no
                // field changed. Each changed field then adds an indented line of the form label,
                // old value, "->", new value; for example, a plan change from A to B adds the plan
                // label followed by "A -> B". The last commit date is not compared.
                newLog.add("Update : " + Common.getDateString(Calendar.getInstance()));
                if (number.getCarrier() != old.getCarrier()) {
                    // The carrier and contract type are indexes into Common.CARRIER_NAME and
                    // Common.CONTRACT_TYPE, so both the old and new values must lie within those
                    // arrays.
                    newLog.add("      " + appContext.getString(R.string.carrier) + " " + Common.CARRIER_NAME[old.getCarrier()] + " -> " + Common.CARRIER_NAME[number.getCarrier()]);
                }
                if (!number.getPlan().equals(old.getPlan())) {
                    newLog.add("      " + appContext.getString(R.string.plan) + " " + old.getPlan() + " -> " + number.getPlan());
                }
                if (number.getContractType() != old.getContractType()) {
                    newLog.add("      " + appContext.getString(R.string.isData) + " " + Common.CONTRACT_TYPE[old.getContractType()] + " -> " + Common.CONTRACT_TYPE[number.getContractType()]);
                }
                if (!number.getIccid().equals(old.getIccid())) {
                    newLog.add("      " + appContext.getString(R.string.iccid) + " " + old.getIccid() + " -> " + number.getIccid());
                }
                if (!number.getModel().equals(old.getModel())) {
                    newLog.add("      " + appContext.getString(R.string.model) + " " + old.getModel() + " -> " + number.getModel());
                }
                if (!number.getIMEI().equals(old.getIMEI())) {
                    newLog.add("      " + appContext.getString(R.string.imei) + " " + old.getIMEI() + " -> " + number.getIMEI());
                }
                if (!number.getNote().equals(old.getNote())) {
                    newLog.add("      " + appContext.getString(R.string.note) + " " + old.getNote() + " -> " + number.getNote());
                }
                if (!number.getContractDate().equals(old.getContractDate())) {
                    newLog.add("      " + appContext.getString(R.string.contractDate) + " " + Common.getDateString(old.getContractDate()) + " -> " + Common.getDateString(number.getContractDate()));
                }
                if (!number.getLastBuyDate().equals(old.getLastBuyDate())) {
                    newLog.add("      " + appContext.getString(R.string.lastBuyDate) + " " + Common.getDateString(old.getLastBuyDate()) + " -> " + Common.getDateString(number.getLastBuyDate()));
                }
                // The new entries go after the carried-over log, so the file keeps history in
                // chronological order.
                number.addLog(newLog);
            }
            // The first line has 10 columns (carrier, escaped plan, type, escaped text fields,
            // three dates), matching the current layout in readNumberInfo. Every log line follows
            // on its own line.
            FileWriter writer = new FileWriter(save, false);
            writer.append(String.valueOf(number.getCarrier()));
            writer.append(",");
            writer.append(getEscapedFromRaw(number.getPlan()));
            writer.append(",");
            writer.append(String.valueOf(number.getContractType()));
            writer.append(",");
            writer.append(getEscapedFromRaw(number.getIccid()));
            writer.append(",");
            writer.append(getEscapedFromRaw(number.getModel()));
            writer.append(",");
            writer.append(getEscapedFromRaw(number.getIMEI()));
            writer.append(",");
            writer.append(getEscapedFromRaw(number.getNote()));
            writer.append(",");
            writer.append(Common.getDateString(number.getContractDate()));
            writer.append(",");
            writer.append(Common.getDateString(number.getLastBuyDate()));
            writer.append(",");
            writer.append(Common.getDateString(number.getLastCommitDate()));
            writer.append("\n");
            for (String ln : number.getLog()) {
                writer.append(ln);
                writer.append("\n");
            }
            writer.close();

            // サマリー更新
            loadSummaryData();
            // The summary is reloaded from disk, the first row with the same number is removed,
            // and the saved record is inserted at index 0. For example, saving the third row of
            // [A, B, C] gives [C, A, B], and a new number is simply prepended.
            for (int i = 0; i < summary.size(); i++) {
                if (number.getNumber().equals(summary.get(i).getNumber())) {
                    summary.remove(i);
                    break;
                }
            }
            summary.add(0, number);
            // The return value reflects only the summary write; by this point the record file has
            // already been written.
            return storeSummaryData();
        } catch (IOException e) {
        }
        // Reached only after an IOException from either file write, which is otherwise ignored.
        return false;
    }

    /**
     * 回線情報読み込み
     *
     * @param number 回線
     * @return 回線情報（読み込めなければnull）
     */
    public NumberInfo readNumberInfo(String number) {
        // Stays null when no file exists for the number or when reading throws an IOException.
        NumberInfo numberInfo = null;

        try {
            File save = new File(logDir + number + ".txt");
            if (save.exists()) {
                FileInputStream fis = new FileInputStream(save);
                InputStreamReader isr = new InputStreamReader(fis);
                BufferedReader br = new BufferedReader(isr);
                // The first line holds the record's fields; every later line is a log entry.
                String line = br.readLine().replace("\n", "");

                // バージョンチェック
                String[] split = line.split(",");
                // Column counts are one less than in the summary because the number comes from the
                // file name. 10 is current with escaped text, 9 is the earlier layout with type 0
                // and raw text, and anything else is the oldest layout with an empty note.
                if (split.length == 10) {
                    // 新フォーマット
                    int cType;
                    try {
                        // The same fallback as the summary applies: "true" gives 2 and any other
                        // non-numeric value gives 1.
                        cType = Integer.valueOf(split[2]);
                    } catch (NumberFormatException e1) {
                        // 数値に変換できなかった=boolean型
                        if (split[2].equals("true"))
                            cType = 2;
                        else
                            cType = 1;
                    }
                    numberInfo = new NumberInfo(
                            number,
                            Integer.valueOf(split[0]),
                            getRawFromEscaped(split[1]),
                            cType,
                            getRawFromEscaped(split[3]),
                            getRawFromEscaped(split[4]),
                            getRawFromEscaped(split[5]),
                            getRawFromEscaped(split[6]),
                            Common.getCalendar(split[7]),
                            Common.getCalendar(split[8]),
                            Common.getCalendar(split[9])
                    );
                } else if (split.length == 9) {
                    // 旧フォーマット
                    numberInfo = new NumberInfo(
                            number,
                            Integer.valueOf(split[0]),
                            split[1],
                            0,
                            split[2],
                            split[3],
                            split[4],
                            split[5],
                            Common.getCalendar(split[6]),
                            Common.getCalendar(split[7]),
                            Common.getCalendar(split[8])
                    );
                } else {
                    // 旧々フォーマット（メモ欄なし）
                    numberInfo = new NumberInfo(
                            number,
                            Integer.valueOf(split[0]),
                            split[1],
                            0,
                            split[2],
                            split[3],
                            split[4],
                            "",
                            Common.getCalendar(split[5]),
                            Common.getCalendar(split[6]),
                            Common.getCalendar(split[7])
                    );
                }

                // Remaining lines become log entries in file order, which is the order
                // writeNumberInfo appended them.
                while ((line = br.readLine()) != null) {
                    numberInfo.addLog(line.replace("\n", ""));
                }
                br.close();
                isr.close();
                fis.close();
            }
        } catch (FileNotFoundException e1) {
        } catch (IOException e2) {
        }

        return numberInfo;
    }

    /**
     * 回線情報削除
     *
     * @param number 回線情報
     * @return 削除成功
     */
    public boolean deleteNumberInfo(NumberInfo number) {
        // Delegates to the string overload using the record's number, which is also its file name.
        return deleteNumberInfo(number.getNumber());
    }

    /**
     * 回線情報削除
     *
     * @param number 回線名
     * @return 削除成功
     */
    public boolean deleteNumberInfo(String number) {
        // Returns false without touching the summary when the file is absent or File.delete fails.
        File file = new File(logDir + number + ".txt");
        if (file.exists()) {
            if (file.delete()) {
                // サマリー更新
                loadSummaryData();
                // Only the first summary row with a matching number is removed, and the result of
                // rewriting the summary is returned.
                for (int i = 0; i < summary.size(); i++) {
                    if (summary.get(i).getNumber().equals(number)) {
                        summary.remove(i);
                        break;
                    }
                }
                return storeSummaryData();
            }
        }
        return false;
    }

    /**
     * 文字列エスケープ
     *
     * @param str 入力文字列
     * @return エスケープ後文字列
     */
    private String getEscapedFromRaw(String str) {
        // Escape
        return str.replace("&", "&a").replace(",", "&b");
    }

    /**
     * 文字列エスケープ解除
     *
     * @param str エスケープ後文字列
     * @return 入力文字列
     */
    private String getRawFromEscaped(String str) {
        // Un-escape
        return str.replace("&b", ",").replace("&a", "&");
    }
}

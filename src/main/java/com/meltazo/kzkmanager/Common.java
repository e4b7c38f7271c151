/*
 * Holds the app's shared lookup tables and static helpers. Parallel arrays indexed by a carrier
 * code give each carrier's name, row colour and plan names. Static methods convert between carrier
 * codes and names, between Calendar and "yyyy/MM/dd" text, and from millisecond timestamps to
 * padded text. The carrier code is the index into CARRIER_NAME, CARRIER_COLOR and the first level
 * of PLAN_NAME, so those three arrays must keep the same length and order. stackWrite saves an
 * exception report to a file on external storage, using getStackMessage to flatten the trace and
 * its chain of causes.
 */
package com.meltazo.kzkmanager;

import android.content.Context;
import android.graphics.Color;
import android.os.Environment;

import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

/**
 * Every member is static, so callers use the class directly and no instance state exists.
 */
public class Common {

    /**
     * Four sort codes numbered 1 to 4, while SORT holds four labels at indices 0 to 3, so a code
     * is not itself a valid index into SORT.
     */
    public static final int SORT_NUMBER = 1;
    public static final int SORT_CARRIER = 2;
    public static final int SORT_CONTRACT = 3;
    public static final int SORT_LASTBUY = 4;
    /**
     * getStackMessage ends the message line and each stack frame line with this.
     */
    public static final String NEW_LINE = "\n";
    public static final String[] SORT = {
            "番号順",
            "キャリア順",
            "契約日順",
            "最終購入日順",
    };
    /**
     * CONTRACT_TYPE and CONTRACT_TYPE_SHORT are parallel, with a long and a short label at the
     * same four positions, and position 0 is the catch-all entry. PLAN_NAME's second level holds
     * only the other three kinds, so in the order written here CONTRACT_TYPE position i (1 to 3)
     * lines up with PLAN_NAME position i - 1.
     */
    public static final String[] CONTRACT_TYPE = {
            "全て",
            "音声契約",
            "データ契約",
            "その他デバイス契約",
    };
    public static final String[] CONTRACT_TYPE_SHORT = {
            "全",
            "音",
            "デ",
            "他",
    };
    /**
     * Shared by getDateString(Calendar) and getCalendar, so text from one parses back in the
     * other. For example, "2016/04/01" is four-digit year, two-digit month, two-digit day. Parsing
     * is lenient by default, so "2016/13/01" rolls over into the next year instead of failing.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy/MM/dd", Locale.JAPANESE);
    /**
     * The index is the carrier code, with 13 entries from 0 to 12. Entry 0 is the unselected
     * placeholder. getCarrierCode and getCarrierName search and index this array, and
     * CARRIER_COLOR and PLAN_NAME must follow the same order.
     */
    public static final String[] CARRIER_NAME = {
            "not selected",     //0
            "docomo",   //1
            "au",   //2
            "Softbank", //3
            "Y!mobile", //4
            "mineo",    //5
            "UQ WiMAX", //6
            "日本通信", //7
            "So-net",   //8
            "IIJmio",   //9
            "Disny Mobile on Softbank", //10
            "UQ Mobile", //11
            "解約済み",  //12
    };
    /**
     * Row colour per carrier code, parallel to CARRIER_NAME. Code 0 is white, the last code is mid
     * grey (128, 128, 128), and the rest are pale tints.
     */
    public static final int[] CARRIER_COLOR = {
            Color.WHITE,    //0
            Color.rgb(255, 230, 230),   //1
            Color.rgb(230, 255, 230),   //2
            Color.rgb(220, 220, 255),   //3
            Color.rgb(230, 255, 255),   //4
            Color.rgb(200, 240, 200),   //5
            Color.rgb(255, 255, 230),   //6
            Color.rgb(210, 230, 210),   //7
            Color.rgb(225, 235, 210),   //8
            Color.rgb(240, 200, 200),   //9
            Color.rgb(200, 200, 240),   //10
            Color.rgb(230, 230, 210),   //11
            Color.rgb(128, 128, 128),   //12
    };
    /**
     * Indexed as [carrier code][0 voice, 1 data, 2 other devices][plan]. Innermost lengths vary,
     * for example seven docomo voice plans but one entry in many lists, so callers must bound the
     * last index by that list's own length. Lists with no plans hold a single placeholder entry,
     * and UQ Mobile's third list holds one empty string.
     */
    public static final String[][][] PLAN_NAME = {
            /* [carrier][0:voice, 1:data, 2:other devices] */
            // No selected
            {
                    {"no data"},  //0
                    {"no data"},  //1
                    {"no data"},  //2
            },
            // docomo
            {
                    // docomo voice
                    {
                            "カケホーダイ(スマホ/タブ)",
                            "カケホーダイ(iPhone)",
                            "カケホーダイ(フィーチャーフォン)",
                            "カケホーダイライト",
                            "タイプXi",
                            "タイプシンプル",
                            "タイプSS",
                    },
                    // docomo data
                    {
                            "データプラン(スマホ/タブ)",
                            "データプラン(ルーター)",
                            "Xiデータプラン",
                            "Xiデータプラン2",
                            "Xiデータプラン フラット",
                            "Xiデータプラン ライト",
                            "定額データプラン 128k",
                            "定額データプラン スタンダード２",
                    },
                    // docomo other devices
                    {
                            "デバイスプラス",
                            "お便りフォトプラン",
                    }
            },
            // au
            {
                    // au voice
                    {
                            "電話カケ放題プランS",
                            "スーパーカケホ",
                            "LTEプラン",
                            "プランZシンプル",
                            "プランEシンプル",
                    },
                    // au data
                    {
                            "LTEフラット for DATA",
                            "WiMAX 2+ フラット for DATA",
                            "LTEフラット for Tab",
                            "LTEダブル定額 for Tab",
                    },
                    // au other devices
                    {
                            "あんしんGPSプラン",
                            "PHOTO-U 料金プラン",
                            "PHOTO-U TVプラン",
                    }
            },
            // Softbank
            {
                    // Softbank voice
                    {
                            "スマ放題",
                            "スマ放題ライト",
                            "ホワイトプラン",
                            "標準プラン",
                            "みまもりケータイ専用プラン",
                    },
                    // Softbank data
                    {
                            "4Gデータし放題フラット＋",
                            "4Gデータし放題フラット",
                            "データし放題フラット for ULTRA SPEED",
                            "データし放題 for ULTRA SPEED",
                            "データし放題",
                    },
                    // Softbank other devices
                    {
                            "フォトビジョン専用料金プラン",
                            "スマート体組成計",
                            "みまもりGPS料金プラン",
                            "みまもりホームセキュリティ専用プラン",
                            "みまもりカメラ専用プラン",
                    }
            },
            // Y!mobile
            {
                    // Y!mobile voice
                    {
                            "スマホプラン S",
                            "スマホプラン M",
                            "スマホプラン L",
                            "ケータイプラン",
                            "4G-Sプラン",
                            "LTE電話プラン",
                            "スマートプラン",
                            "スマートプランライト",
                            "プランD",
                            "プランW",
                            "プランGS",
                    },
                    // Y!mobile data
                    {
                            "Pocket WiFiプラン",
                            "4Gデータプラン",
                            "LTEプラン",
                            "3Gデータ定額（S）",
                            "EMOBILE G4 データプラン",
                            "データプラン",
                            "EMOBILE G4 データプランB",
                            "データプランB",
                            "EMOBILE G4 スーパーライトデータプラン",
                            "スーパーライトデータプラン",
                            "EMOBILE G4 バリューデータプラン",
                            "バリューデータプラン",
                            "EMOBILE G4 ギガデータプラン",
                            "ギガデータプラン",
                            "新ウィルコム定額プランS",
                            "ウィルコムプランD+",
                            "新つなぎ放題",
                    },
                    // Y!mobile other devices
                    {
                            "迷惑電話チェッカー専用プラン",
                            "おしらせ窓センサー専用料金プラン",
                    }
            },
            // mineo
            {
                    // mineo voice
                    {
                            "デュアル500MB",
                            "デュアル1GB",
                            "デュアル3GB",
                            "デュアル5GB",
                    },
                    // mineo data
                    {
                            "シングル500MB",
                            "シングル1GB",
                            "シングル3GB",
                            "シングル5GB",
                    },
                    {
                            "なし",
                    }
            },
            // UQ WiMAX
            {
                    {
                            "なし",
                    },
                    // UQ WiMAX data
                    {
                            "UQ Flatツープラス ギガ放題",
                            "UQ Flat ツープラス",
                            "UQ Flat 年間パスポート",
                            "UQ Flat",
                            "UQ Step",
                            "UQ 1Day",
                            "UQ Flat プラス",
                    },
                    {
                            "なし",
                    }
            },
            // 日本通信
            {
                    //日本通信 voice
                    {
                            "スマホ電話SIM フリーData",
                            "携帯電話SIM",
                            "イオン音声通話SIM",
                    },
                    //日本通信 data
                    {
                            "X SIM プランI",
                            "X SIM プランN",
                            "X SIM プランB",
                            "X SIM プランFlat",
                            "1GB定額",
                            "6ヶ月定額",
                            "PairGB SIM",
                            "基本料0円SIM",
                            "Fair",
                    },
                    {
                            "なし",
                    }
            },
            // So-net
            {
                    //So-net voice
                    {
                            "+Talk S2",
                            "+Talk L",
                            "+Talk S",
                    },
                    //So-net data
                    {
                            "ハイスピードM",
                            "ハイスピードV",
                    },
                    {
                            "なし",
                    }
            },
            // IIJmio
            {
                    //IIJmio voice
                    {
                            "ミニマムスタートプラン",
                            "ライトスタートプラン",
                            "ファミリーシェアプラン",
                    },
                    //IIJmio data
                    {
                            "ミニマムスタートプラン",
                            "ライトスタートプラン",
                            "ファミリーシェアプラン",
                    },
                    {
                            "なし",
                    }
            },
            // Disny Mobile on Softbank
            {
                    //Disny Mobile on Softbank voice
                    {
                            "スマ放題",
                            "ホワイトプラン",
                    },
                    {
                            "なし",
                    },
                    {
                            "ハハッ！",
                    }
            },
            // UQ Mobile
            {
                    //UQ Mobile voice
                    {
                            "データ高速プラン",
                            "データ無制限プラン",
                    },
                    //UQ Mobile data
                    {
                            "データ高速プラン",
                            "データ無制限プラン",
                    },
                    {
                            "",
                    },
            },
            // 解約済み
            {
                    //voice
                    {
                            "なし",
                    },
                    //data
                    {
                            "なし",
                    },
                    //other devices
                    {
                            "なし",
                    },
            }
    };

    /**
     * 文字列からインデックスを特定する
     */
    public static int getCarrierCode(String carrier) {
        // Uses an exact, case-sensitive equals match against CARRIER_NAME. It returns -1 for a
        // name not in the array, including null, so "docomo" gives 1 but "Docomo" gives -1.
        return Arrays.asList(CARRIER_NAME).indexOf(carrier);
    }

    /**
     * インデックスから文字列を返却する
     */
    public static String getCarrierName(int carrierCode) {
        // Only the upper bound is checked. Code 13 returns "Unknown" and 12 returns the last name,
        // but a negative code such as -1 from getCarrierCode reaches CARRIER_NAME[-1] and throws
        // ArrayIndexOutOfBoundsException.
        if (CARRIER_NAME.length <= carrierCode) {
            return "Unknown";
        } else {
            return CARRIER_NAME[carrierCode];
        }
    }

    /**
     * Calendar型からString型に変換
     */
    public static String getDateString(Calendar cal) {
        // Only the date is kept, so any time of day in cal is dropped from the text.
        return DATE_FORMAT.format(cal.getTime());
    }

    /**
     * String型をCalendarに変換
     * @return 変換できなければnull
     */
    public static Calendar getCalendar(String date) {
        Calendar cal = null;
        try {
            // getInstance starts at the current moment, but setTime then replaces it with the
            // parsed date at local midnight, so the current time never leaks into the result.
            cal = Calendar.getInstance();
            cal.setTime(DATE_FORMAT.parse(date));
        } catch (ParseException e) {
            // Only ParseException is caught. Text that does not start with a yyyy/MM/dd date
            // yields null, and callers must check for it. Trailing text after a valid date, as in
            // "2016/04/01 12:00", is ignored by parse and does not fail.
            e.printStackTrace();
            cal = null;
        }
        return cal;
    }

    /**
     * 例外をファイルに書き込み
     */
    public static void stackWrite(Context context, Exception e) {
        FileWriter filewriter = null;
        try {
            // The path is external storage, then the app-name folder, then exception_ plus the
            // current milliseconds and ".txt", so each call normally makes a new file. If the
            // app-name folder does not exist, the constructor throws IOException and no report is
            // written.
            filewriter = new FileWriter(
                    Environment.getExternalStorageDirectory() + "/" + context.getString(R.string.app_name) + "/exception_"
                    + System.currentTimeMillis() + ".txt");
            // The app version string comes from resources, so the report header reflects the
            // installed build.
            filewriter.append("Stack Trace...KZKManager v" + context.getString(R.string.app_ver));
            filewriter.append(e.getClass().getName() + " ( " + e.getClass().getCanonicalName() + " )");
            filewriter.append(getStackMessage(e));
            filewriter.flush();
            // If an append throws, the catch closes the writer. Any IOException is swallowed, so a
            // failed write is silent to the caller.
            filewriter.close();
        } catch (IOException ioException) {
            if (filewriter != null) {
                try {
                    filewriter.close();
                } catch (IOException closeException) {
                }
            }
        }
    }

    /**
     * 引数に指定されたスロータブルを文字列に変換します.
     */
    private static String getStackMessage(Throwable e) {
        // The output is the message on its own line, then one tab-indented line per stack frame. A
        // null message is appended as the text "null".
        StringBuilder ret = new StringBuilder();
        ret.append(e.getMessage() + Common.NEW_LINE);
        for (StackTraceElement elem : e.getStackTrace()) {
            ret.append("\t" + elem.toString() + Common.NEW_LINE);
        }
        // Recurses down the cause chain, so each nested cause appears after "Cause : " with its
        // own message and frames. The depth grows with the chain length.
        if (e.getCause() != null) {
            ret.append("Cause : " + Common.getStackMessage(e.getCause()));
        }
        return ret.toString();
    }

    /**
     * 文字形式の時刻を取得
     * @param time 時刻
     * @return 文字形式の日時
     */
    public static String getDateString(long time) {
        // Uses the default time zone, so the same millisecond value can print differently on
        // devices set to different zones.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        int temp;
        StringBuilder result = new StringBuilder();
        // 年
        result.setLength(0);
        // The year is not padded, so only years from 1000 upward give the fixed "yyyy/MM/dd
        // HH:mm:ss.SSS" shape.
        result.append(cal.get(Calendar.YEAR));
        result.append("/");
        // 月
        temp = cal.get(Calendar.MONTH) + 1;
        if (temp < 10) {
            result.append("0");
        }
        result.append(temp);
        result.append("/");
        // 日付
        temp = cal.get(Calendar.DAY_OF_MONTH);
        if (temp < 10) {
            result.append("0");
        }
        result.append(temp);
        result.append(" ");
        // 時間
        temp = cal.get(Calendar.HOUR_OF_DAY);
        if (temp < 10) {
            result.append("0");
        }
        result.append(temp);
        result.append(":");
        // 分
        temp = cal.get(Calendar.MINUTE);
        if (temp < 10) {
            result.append("0");
        }
        result.append(temp);
        result.append(":");
        // 秒
        temp = cal.get(Calendar.SECOND);
        if (temp < 10) {
            result.append("0");
        }
        result.append(temp);
        result.append(".");
        // ミリ秒
        temp = cal.get(Calendar.MILLISECOND);
        // Milliseconds are padded to three digits: 7 gives "007", 45 gives "045" and 450 is left
        // as "450".
        if (temp < 10) {
            result.append("00");
        } else if (temp < 100) {
            result.append("0");
        }
        result.append(temp);

        return result.toString();
    }

    /**
     * 文字形式の時刻を取得
     * @param time 時刻
     * @return 文字形式の時刻
     */
    public static String getTimeString(Long time) {
        Calendar cal = Calendar.getInstance();
        // The default time zone applies here too, so the hour depends on the device setting.
        cal.setTimeInMillis(time);
        int temp;
        StringBuilder result = new StringBuilder();
        result.setLength(0);
        // 時間
        temp = cal.get(Calendar.HOUR_OF_DAY);
        if (temp < 10) {
            result.append("0");
        }
        result.append(temp);
        result.append(":");
        // 分
        temp = cal.get(Calendar.MINUTE);
        if (temp < 10) {
            result.append("0");
        }
        result.append(temp);
        result.append(":");
        // 秒
        temp = cal.get(Calendar.SECOND);
        if (temp < 10) {
            result.append("0");
        }
        result.append(temp);
        result.append(".");
        // ミリ秒
        temp = cal.get(Calendar.MILLISECOND);
        // Zero-padded to three digits the same way as in getDateString(long), for example 9
        // becomes "009".
        if (temp < 10) {
            result.append("00");
        } else if (temp < 100) {
            result.append("0");
        }
        result.append(temp);

        return result.toString();
    }
}

/*
 * Holds three application package-name strings as public static constants, with no behaviour of
 * its own.
 */
package ZenraRio;

public class myPackageInfo{
    /**
     * 各应用的包名记录
     */

    public static final String KALAY_CAM = "com.wwm.nightowlx";

    public static final String KALAY_CAR = "com.tutk.Kalay.Novatek";

    public static final String KALAY_VSAAS = "com.tutk.Kalay.VSaaS";

}

/*
 * Groups nine public int constants in a final class with no methods or state, so their values are
 * fixed at compile time.
 */
package com.applovin.shadow.okhttp3.PO.cgfzzohckihicxftoktdfog;

/**
 * Because the fields are static final primitives initialised with literals, Java inlines them into
 * any class that reads them.
 */
public final class svpsavyvussbpwaqvwyalymyrbubr {
    //region CodeConstants
    public static final int ADVJJAHYXO = 1215271403;
    public static final int AWBPLHYLGS = 915550347;
    public static final int DOSVEBOWHZ = -523874875;
    public static final int HBIYKRYPNF = 355762663;
    public static final int IWEPZUSECH = 2092226801;
    public static final int MCRZCCYPXG = 320753842;
    public static final int MUICOAOGOF = -1000105797;
    public static final int QENSSSZKKU = 656454903;
    public static final int VZMCLUFYOS = -1744037105;
    //endregion
}

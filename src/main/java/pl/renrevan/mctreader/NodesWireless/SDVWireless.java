package pl.renrevan.mctreader.NodesWireless;

/**
 * Obiekt z Network
 */
public class SDVWireless {

    int mSdvNumber;//ID SDV
    int mObjectCount;//liczba obiektów
    String mType;//Typ LAN WiFi BT
    int mId;//Identyfikator obiektu ID 0...n
    String mName;//2-Nazwa plus numer
    String mDescription;//3-Opis
    String mDefaultFunction;//4-Podstawowa funkcja obiektu
    String mObjectType;//5-Typ obiektu
    String mComment;//7-Komentarz
    String mStatusValue;//Status bit
    boolean mSVWrite;//Czy istnieje Lista wartości statusu (jest http://PHYADDR:SDVP/sv1)
    String mMAC;
    boolean mIsChange;
    String mStatus;
    boolean mIsLogin;//Czy jesteś zalogowany  SDV

    /**
     *
     * @param mObjectCount Liczba obiektów - droga wartość
     * @param mType LAN, WiFi, Bl
     * @param mId ID obiektu 0...n
     * @param mName 2-Nazwa plus numer
     * @param mDescription 3-Opis
     * @param mDefaultFunction 4-Podstawowa funkcja obiektu
     * @param mObjectType 5-Typ obiektu
     * @param mComment 7-Komentarz
     * @param mStatusValue Wartość statusów (konfigurowalne)
     * @param mSVWrite Czy istnieje plik statusów (jest http://PHYADDR:SDVP/sv1)
     * @param mMAC MAC adress
     * @param mStatus RE:, /RA:, /RE(stary), /RA (stary)
     */
    public SDVWireless(int mSdvNumber, int mObjectCount, String mType, int mId, String mName,
                       String mDescription, String mDefaultFunction, String mObjectType, String mComment, String mStatusValue
            , boolean mSVWrite, String mMAC, boolean mIsChange, String mStatus,boolean mIsLogin) {
        this.mSdvNumber = mSdvNumber;
        this.mObjectCount = mObjectCount;
        this.mType = mType;
        this.mId = mId;
        this.mName = mName;
        this.mDescription = mDescription;
        this.mDefaultFunction = mDefaultFunction;
        this.mObjectType = mObjectType;
        this.mComment = mComment;
        this.mStatusValue = mStatusValue;
        this.mSVWrite = mSVWrite;
        this.mMAC = mMAC;
        this.mIsChange = mIsChange;
        this.mStatus=mStatus;
        this.mIsLogin=mIsLogin;
    }

    /**
     * Numer SDV
     */
    public void SdvNumber(int value) {
        mSdvNumber = value;
    }

    /**
     * Numer SDV
     */
    public int SdvNumber() {
        return mSdvNumber;
    }

    /**
     * Liczba obiektów - trzeba pobrać aby określić czy zmieniła isę na węźle
     */
    public void ObjectCount(int value) {
        mObjectCount = value;
    }

    /**
     * Liczba obiektów - trzeba pobrać aby określić czy zmieniła isę na węźle
     */
    public int ObjectCount() {
        return mObjectCount;
    }

    /**
     * Typ LAN, WiFi, BT
     */
    public void Type(String value) {
        mType = value;
    }

    /**
     * Typ LAN, WiFi, BT
     */
    public String Type() {
        return mType;
    }

    /**
     * ID obiętu 0...n
     */
    public void Id(int value) {
        mId = value;
    }

    /**
     * ID obiętu 0...n
     */
    public int Id() {
        return mId;
    }

    /**
     * 2-Nazwa plus numer
     */
    public void Name(String value) {
        mName = value;
    }

    /**
     * 2-Nazwa plus numer
     */
    public String Name() {
        return mName;
    }

    /**
     * 3-Opis
     */
    public void Description(String value) {
        mDescription = value;
    }

    /**
     * 3-Opis
     */
    public String Description() {
        return mDescription;
    }

    /**
     * 4-Podstawowa funkcja obiektu
     */
    public void DefaultFunction(String value) {
        mDefaultFunction = value;
    }

    /**
     * 4-Podstawowa funkcja obiektu
     */
    public String DefaultFunction() {
        return mDefaultFunction;
    }

    /**
     * 5-Typ obiektu
     */
    public void ObjectType(String value) {
        mObjectType = value;
    }

    /**
     * 5-Typ obiektu
     */
    public String ObjectType() {
        return mObjectType;
    }

    /**
     * 7-Komentarz
     */
    public void Comment(String value) {
        mComment = value;
    }

    /**
     * 7-Komentarz
     */
    public String Comment() {
        return mComment;
    }

    /**
     * Wartość statusów (konfigurowalne)
     */
    public void StatusValue(String value) {
        mStatusValue = value;
    }

    /**
     * Wartość statusów (konfigurowalne)
     */
    public String StatusValue() {
        return mStatusValue;
    }

    /**
     * Czy istnieje plik statusów (jest http://PHYADDR:SDVP/sv1)
     */
    public void SVWrite(boolean value) {
        mSVWrite = value;
    }

    /**
     * Czy istnieje plik statusów (jest http://PHYADDR:SDVP/sv1)
     */
    public boolean SVWrite() {
        return mSVWrite;
    }

    /**
     * Mac adress
     */
    public void Mac(String value) {
        mMAC = value;
    }

    /**
     * Mac adress
     */
    public String Mac() {
        return mMAC;
    }

    /**
     * Element ze zmmiennymi
     */
    public void IsChange(boolean value) {
        mIsChange = value;
    }

    /**
     * czy komórka w grid jest oznaczona kolorem
     */
    public boolean IsChange() {
        return mIsChange;
    }

    /**
     * Pobranie statusu z urządzean
     * RE:, /RA:, /RE(stary), /RA (stary)
     */
    public void Status(String value) {
        mStatus = value;
    }

    /**
     * Pobranie statusu z urządzean
     * RE:, /RA:, /RE(stary), /RA (stary)
     */
    public String Status() {
        return mStatus;
    }

    /**
     * czy jesteś zalogowany do SDV
     */
    public void IsLogin(boolean value){mIsLogin=value;}

    /**
     * czy jesteś zalogowany do SDV
     */
    public boolean IsLogin(){return mIsLogin;}
}

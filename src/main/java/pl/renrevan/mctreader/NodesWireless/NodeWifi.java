package pl.renrevan.mctreader.NodesWireless;

public class NodeWifi {

    private int mSDVnumber;

    private String mType;//to LAN, WiFi, Bluetooth
    private String mComment;//komentarz
    private String mMACaddress;
    private int mInputs;//liczba Inputów
    private int mOutputs;//liczba Outputów
    private String mCurrentIP;

    public NodeWifi(int mSDVnumber, String mType, String mComment, String mCurrentIP, String mMACaddress,int mInputs, int mOutputs) {
        this.mSDVnumber=mSDVnumber;
        this.mType = mType;
        this.mComment = mComment;
        this.mMACaddress = mMACaddress;
        this.mInputs = mInputs;
        this.mOutputs=mOutputs;
        this.mCurrentIP=mCurrentIP;
    }

    /**
     * to LAN, WiFi, Bluetooth
     */
    public void Type(String value) {mType=value;}
    /**
     * to LAN, WiFi, Bluetooth
     */
    public String Type(){return mType;}

    /**
     * Komentarz
     */
    public void Comment(String value) {mComment=value;}
    /**
     * Komentarz
     */
    public String Comment(){return mComment;}

    /**
     * Aktualne IP
     */
    public void CurrentIP(String value) {mCurrentIP=value;}
    /**
     * Aktualne IP
     */
    public String CurrentIP(){return mCurrentIP;}

    /**
     * MAC adress
     */
    public void MACaddress(String value){mMACaddress=value;}
    /**
     * MAC adress
     */
    public String MACaddress(){return mMACaddress;}

    /**
     * Liczba Inputów
     */
    public void Inputs(int value){mInputs=value;}
    /**
     *Liczba Inputów
     */
    public int Inputs(){return mInputs;}

    /**
     * Liczba Outputów
     */
    public void Outputs(int value){mOutputs=value;}
    /**
     * Liczba Outputów
     */
    public int Outputs(){return mOutputs;}

    /**
     * Numer SDV
     */
    public void SDVnumber(int value){mSDVnumber=value;}
    /**
     * Numer SDV
     */
    public int SDVnumber(){return mSDVnumber;}

}

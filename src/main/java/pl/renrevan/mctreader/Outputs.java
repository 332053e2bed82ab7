/*
 * Holds the settings of one output as a mutable record: a number, a comment, a name, a
 * description, a type byte, status text, a boolean value and a change flag. Each property has an
 * overloaded pair named after it. The one-argument form sets the field and the no-argument form
 * returns it.
 */
package pl.renrevan.mctreader;

public class Outputs {
    private int    mNumber;
    private String mComment;
    private String mName;
    private String mDescription;
    /**
     * Because the field is a byte, the type can only range from -128 to 127.
     */
    private byte   mType;
    private String mStatus;
    private boolean mValue;
    private boolean mIschange;

    /**
     * Stores each argument exactly as given, with no checks, so null strings stay null until a
     * setter replaces them.
     */
    public Outputs(int mNumber, String mComment, String mName, String mDescription, byte mType, String mStatus, boolean mValue, boolean mIschange){
        this.mNumber = mNumber;
        this.mComment = mComment;
        this.mDescription = mDescription;
        this.mType = mType;
        this.mStatus = mStatus;
        this.mIschange=mIschange;
        this.mName=mName;
        this.mValue=mValue;
    }

    public void Number (int mNumber) { this.mNumber = mNumber ; }
    public int Number () { return mNumber; }

    public void Comment (String mComment) { this.mComment = mComment; }
    public String Comment () { return mComment; }

    public void Name (String mName) { this.mName = mName; }
    public String Name () { return mName; }

    public void Description (String mDescription) { this.mDescription = mDescription; }
    public String Description () { return mDescription; }

    public void Type (byte mType) { this.mType = mType;}
    public byte Type () { return mType; }

    public void Status (String mStatus) { this.mStatus = mStatus; }
    public String Status () { return mStatus; }

    public void Value (boolean mValue) { this.mValue = mValue; }
    public boolean Value () { return mValue; }

    public void Ischange(boolean mIschange) {this.mIschange=mIschange; }
    public boolean Ischange() { return mIschange; }
}

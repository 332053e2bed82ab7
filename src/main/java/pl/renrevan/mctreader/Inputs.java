/*
 * Mutable record for one input entry: number, comment, name, description, a type byte, status,
 * value and a changed flag. Each property has a pair of overloaded methods named after it: called
 * with an argument it sets the field, called without one it returns it. No argument is checked, so
 * nulls are stored as given.
 */
package pl.renrevan.mctreader;

public class Inputs {

    /**
     * The parameter order is Number, Comment, Name, Description, Type, Status, Value, Ischange, so
     * callers must pass Name before Description.
     */
    public Inputs(int Number, String Comment, String Name, String Description, byte Type, String Status, String Value, boolean Ischange){
        this.mNumber = Number;
        this.mComment = Comment;
        this.mDescription = Description;
        this.mType = Type;
        this.mStatus = Status;
        this.mIschange = Ischange;
        this.mName = Name;
        this.mValue = Value;
    }

    private int mNumber;

    public void Number (int r){
        this.mNumber = r;
    }

    public int Number (){
        return this.mNumber;
    }

    private String mComment;

    public void Comment (String r){
       this.mComment = r;
    }

    public String Comment () {
        return this.mComment;
    }

    private String mName;

    public void Name (String r){
         this.mName = r;
    }

    public String Name () {
        return this.mName;
    }

    private String mDescription;

    public void Description (String r){
        this.mDescription = r;
    }

    public String Description () {
        return this.mDescription;
    }


    private byte mType;

    public void Type (byte r){
        this.mType = r;
    }

    public byte Type () {
        return this.mType;
    }



    private String mStatus;

    public void Status (String r){
        this.mStatus = r;
    }

    public String Status () {
        return this.mStatus;
    }


    private String mValue;

    public void Value (String r){
        this.mValue = r;
    }

    public String Value () {
        return this.mValue;
    }

    private boolean mIschange;

    public void Ischange (boolean r){
        this.mIschange = r;
    }

    public boolean Ischange () {
        return this.mIschange;
    }


}

/*
 * Mutable holder for one automation entry: id, name, on/off state, description, trigger-function
 * text and three lists of integer ids. Each property has a pair of same-named methods: the
 * no-argument one returns the field and the one-argument one replaces it.
 */
package pl.renrevan.mctreader;

import java.util.List;

public class AutomationNodes {

    /**
     * Fields are package-private, so code in this package can read or write them without the
     * accessors.
     */
    int mId;
    String mName;
    boolean mState;
    String mDescription;
    String mTriggerFunction;
    /**
     * Lists are kept by reference, both here and in the setters, so later changes the caller makes
     * to a passed list show up in this node.
     */
    List<Integer> mIoTrigger;
    List<Integer> mScheduleTrigger;
    List<Integer> mScheduleMain;

    /**
     * Arguments are stored as given, with no checks, and nulls are accepted.
     */
    public AutomationNodes(int mId, String mName, boolean mState, String mDescription, String mTriggerFunction, List<Integer> mIoTrigger, List<Integer> mScheduleTrigger, List<Integer> mScheduleMain) {
        this.mId = mId;
        this.mName = mName;
        this.mState = mState;
        this.mDescription = mDescription;
        this.mTriggerFunction = mTriggerFunction;
        this.mIoTrigger = mIoTrigger;
        this.mScheduleTrigger = mScheduleTrigger;
        this.mScheduleMain = mScheduleMain;
    }

    public void Id(int id) {
        mId = id;
    }

    public int Id() {
        return mId;
    }

    public void Name(String text) {
        mName = text;
    }

    public String Name() {
        return mName;
    }

    public void State(boolean state) {
        mState = state;
    }

    public boolean State() {
        return mState;
    }

    public void Description(String text) {
        mDescription = text;
    }

    public String Description() {
        return mDescription;
    }

    public void TriggerFunction(String text) {
        mTriggerFunction = text;
    }

    public String TriggerFunction() {
        return mTriggerFunction;
    }

    public void IoTrigger(List<Integer> id) {
        mIoTrigger = id;
    }

    public List<Integer> IoTrigger() {
        return mIoTrigger;
    }

    public void ScheduleTrigger(List<Integer> id) {
        mScheduleTrigger = id;
    }

    public List<Integer> ScheduleTrigger() {
        return mScheduleTrigger;
    }

    public void ScheduleMain(List<Integer> id) {
        mScheduleMain = id;
    }

    public List<Integer> ScheduleMain() {
        return mScheduleMain;
    }


}

/*
 * Carries a tag screen status between components as a Parcelable. The status holds recording and
 * device flags, enabled button flags, game and delay flags, a name display length, and an id,
 * name, color and score for each of two teams. writeToParcel writes every boolean as its own
 * one-element array, then the ints and strings. The private Parcel constructor reads them back in
 * exactly the same order. Adding or reordering a field therefore means changing both methods
 * identically, or every later value is read into the wrong field.
 */
package com.renvetro.everiosync4moverio.platform.data;

import android.os.Parcel;
import android.os.Parcelable;

public class TagStatus implements Parcelable  {
	public boolean videoRec;
	public boolean devFull;
	public boolean devProtect;
	public boolean isEnabledMarkButton;
	public boolean isEnabledGameStartButton;
	public boolean isEnabledGameEndButton;
	public boolean isEnabledScoreButton;
	public boolean isEnabledUndoButton;

	public boolean isGameStarted;
	
    public boolean isDelaying;
    public boolean isMarksDelaying;
    
	public int nameDispLen;
	public int teamId0;
	public String teamName0;
	public String teamColor0;
	public int teamScore0;
	public int teamId1;
	public String teamName1;
	public String teamColor1;
	public int teamScore1;
	
	/**
	 * Lets Parcel rebuild a TagStatus through the private constructor, which consumes the values
	 * in the order writeToParcel wrote them.
	 */
	public static final Parcelable.Creator<TagStatus> CREATOR = new Parcelable.Creator<TagStatus>() {
        public TagStatus createFromParcel(final Parcel in) {
            return new TagStatus(in);
        }

        public TagStatus[] newArray(final int size) {
            return new TagStatus[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
    	// Each flag goes out as a separate one-element boolean array, giving eleven arrays in
    	// field order from videoRec to isMarksDelaying.
    	boolean[] boolval;
    	boolval = new boolean[]{videoRec};
    	dest.writeBooleanArray(boolval);
    	boolval = new boolean[]{devFull};
    	dest.writeBooleanArray(boolval);
    	boolval = new boolean[]{devProtect};
    	dest.writeBooleanArray(boolval);
    	boolval = new boolean[]{isEnabledMarkButton};
    	dest.writeBooleanArray(boolval);
    	boolval = new boolean[]{isEnabledGameStartButton};
    	dest.writeBooleanArray(boolval);
    	boolval = new boolean[]{isEnabledGameEndButton};
    	dest.writeBooleanArray(boolval);
    	boolval = new boolean[]{isEnabledScoreButton};
    	dest.writeBooleanArray(boolval);
    	boolval = new boolean[]{isEnabledUndoButton};
    	dest.writeBooleanArray(boolval);
    	boolval = new boolean[]{isGameStarted};
    	dest.writeBooleanArray(boolval);
    	boolval = new boolean[]{isDelaying};
    	dest.writeBooleanArray(boolval);
    	boolval = new boolean[]{isMarksDelaying};
    	dest.writeBooleanArray(boolval);

    	// After the flags come the name display length and then the two teams, each written as id,
    	// name, color and score; null strings are written as null.
    	dest.writeInt(nameDispLen);
    	dest.writeInt(teamId0);
    	dest.writeString(teamName0);
    	dest.writeString(teamColor0);
    	dest.writeInt(teamScore0);
    	dest.writeInt(teamId1);
    	dest.writeString(teamName1);
    	dest.writeString(teamColor1);
    	dest.writeInt(teamScore1);
    }

    private TagStatus(final Parcel in) {
    	// A single one-element array is reused for every read, matching the length each write
    	// stored, and its value is copied out before the next read.
    	boolean[] boolval = new boolean[1];
    	in.readBooleanArray(boolval);
    	videoRec = boolval[0];
    	in.readBooleanArray(boolval);
    	devFull = boolval[0];
    	in.readBooleanArray(boolval);
    	devProtect = boolval[0];
    	in.readBooleanArray(boolval);
    	isEnabledMarkButton = boolval[0];
    	in.readBooleanArray(boolval);
    	isEnabledGameStartButton = boolval[0];
    	in.readBooleanArray(boolval);
    	isEnabledGameEndButton = boolval[0];
    	in.readBooleanArray(boolval);
    	isEnabledScoreButton = boolval[0];
    	in.readBooleanArray(boolval);
    	isEnabledUndoButton = boolval[0];
    	in.readBooleanArray(boolval);
    	isGameStarted = boolval[0];
    	in.readBooleanArray(boolval);
    	isDelaying = boolval[0];
    	in.readBooleanArray(boolval);
    	isMarksDelaying = boolval[0];

    	// These are read in the same int, string, string, int order per team as they were written.
    	nameDispLen = in.readInt();
    	teamId0 = in.readInt();
    	teamName0 = in.readString();
    	teamColor0 = in.readString();
    	teamScore0 = in.readInt();
    	teamId1 = in.readInt();
    	teamName1 = in.readString();
    	teamColor1 = in.readString();
    	teamScore1 = in.readInt();
    }

    /**
     * Leaves every flag false, every int 0 and every string null until the caller sets them.
     */
    public TagStatus() {
    }

}

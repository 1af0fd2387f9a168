package com.selroren.raksaclaim2.storage;

import android.os.Parcel;
import android.os.Parcelable;

import org.greenrobot.greendao.database.Database;

/**
 * Entity mapped to table "SUBMIT_CLAIM_DAMAGE_STORAGE": a damage picture (type 4) or plan-damage
 * sketch (type 13). The note the user types travels with the item but has no column.
 */
public class SubmitClaimDamageStorage implements Parcelable {

    private Long id;
    private String filePath;
    private String fileName;
    private int fileType;
    private String note;

    public SubmitClaimDamageStorage(Long id, String filePath, String fileName, int fileType) {
        this.id = id;
        this.filePath = filePath;
        this.fileName = fileName;
        this.fileType = fileType;
    }

    public SubmitClaimDamageStorage() {
    }

    protected SubmitClaimDamageStorage(Parcel in) {
        id = (Long) in.readValue(Long.class.getClassLoader());
        filePath = in.readString();
        fileName = in.readString();
        fileType = in.readInt();
        note = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeString(filePath);
        dest.writeString(fileName);
        dest.writeInt(fileType);
        dest.writeString(note);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SubmitClaimDamageStorage> CREATOR = new Creator<SubmitClaimDamageStorage>() {
        @Override
        public SubmitClaimDamageStorage createFromParcel(Parcel in) {
            return new SubmitClaimDamageStorage(in);
        }

        @Override
        public SubmitClaimDamageStorage[] newArray(int size) {
            return new SubmitClaimDamageStorage[size];
        }
    };

    /**
     * Schema 9 turned _id into INTEGER PRIMARY KEY AUTOINCREMENT. SQLite cannot change a column
     * that way, so the table is rebuilt: renamed, created anew, its rows copied, the old one
     * dropped. onUpgrade runs inside a transaction, so a failure leaves the old table.
     */
    public static void addAutoIncrementId(Database db) {
        db.execSQL("ALTER TABLE \"SUBMIT_CLAIM_DAMAGE_STORAGE\" RENAME TO \"SUBMIT_CLAIM_DAMAGE_STORAGE_OLD\"");
        SubmitClaimDamageStorageDao.createTable(db, false);
        db.execSQL("INSERT INTO \"SUBMIT_CLAIM_DAMAGE_STORAGE\" (\"_id\", \"FILE_PATH\", \"FILE_NAME\", \"FILE_TYPE\") "
                + "SELECT \"_id\", \"FILE_PATH\", \"FILE_NAME\", \"FILE_TYPE\" FROM \"SUBMIT_CLAIM_DAMAGE_STORAGE_OLD\"");
        db.execSQL("DROP TABLE \"SUBMIT_CLAIM_DAMAGE_STORAGE_OLD\"");
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}

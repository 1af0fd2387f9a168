/*
 * Parcelable value object for one document picture. It is also the greenDAO entity saved and
 * loaded by SubmitClaimDocumentStorageDao, and it holds the schema 9 table rebuild. The parcel
 * carries the same four fields as the table, so an item passed between Android components keeps
 * its id and can still be updated or deleted afterwards.
 */
package com.selroren.raksaclaim2.storage;

import android.os.Parcel;
import android.os.Parcelable;

import org.greenrobot.greendao.database.Database;

/**
 * Entity mapped to table "SUBMIT_CLAIM_DOCUMENT_STORAGE": a document picture of a claim
 * (image_type 1-3, 6-12, 14-16).
 */
public class SubmitClaimDocumentStorage implements Parcelable {

    private Long id;
    private String filePath;
    private String fileName;
    private int fileType;

    /**
     * Argument order matches the DAO's cursor offsets 0 to 3.
     */
    public SubmitClaimDocumentStorage(Long id, String filePath, String fileName, int fileType) {
        this.id = id;
        this.filePath = filePath;
        this.fileName = fileName;
        this.fileType = fileType;
    }

    public SubmitClaimDocumentStorage() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; any mismatch would put
     * values into the wrong fields.
     */
    protected SubmitClaimDocumentStorage(Parcel in) {
        // readValue restores a null id as null, which readLong could not do.
        id = (Long) in.readValue(Long.class.getClassLoader());
        filePath = in.readString();
        fileName = in.readString();
        fileType = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeString(filePath);
        dest.writeString(fileName);
        dest.writeInt(fileType);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public static final Creator<SubmitClaimDocumentStorage> CREATOR = new Creator<SubmitClaimDocumentStorage>() {
        @Override
        public SubmitClaimDocumentStorage createFromParcel(Parcel in) {
            return new SubmitClaimDocumentStorage(in);
        }

        @Override
        public SubmitClaimDocumentStorage[] newArray(int size) {
            return new SubmitClaimDocumentStorage[size];
        }
    };

    /**
     * Schema 9 turned _id into INTEGER PRIMARY KEY AUTOINCREMENT. SQLite cannot change a column
     * that way, so the table is rebuilt: renamed, created anew, its rows copied, the old one
     * dropped. onUpgrade runs inside a transaction, so a failure leaves the old table.
     */
    public static void addAutoIncrementId(Database db) {
        // Renaming first frees the table name, so createTable(db, false) can build the new
        // AUTOINCREMENT table under it.
        db.execSQL("ALTER TABLE \"SUBMIT_CLAIM_DOCUMENT_STORAGE\" RENAME TO \"SUBMIT_CLAIM_DOCUMENT_STORAGE_OLD\"");
        SubmitClaimDocumentStorageDao.createTable(db, false);
        // _id is copied explicitly, so each document keeps its id; SQLite then numbers new rows
        // above the largest copied id.
        db.execSQL("INSERT INTO \"SUBMIT_CLAIM_DOCUMENT_STORAGE\" (\"_id\", \"FILE_PATH\", \"FILE_NAME\", \"FILE_TYPE\") "
                + "SELECT \"_id\", \"FILE_PATH\", \"FILE_NAME\", \"FILE_TYPE\" FROM \"SUBMIT_CLAIM_DOCUMENT_STORAGE_OLD\"");
        // The old table is dropped only after all its rows are in the new one.
        db.execSQL("DROP TABLE \"SUBMIT_CLAIM_DOCUMENT_STORAGE_OLD\"");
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
}

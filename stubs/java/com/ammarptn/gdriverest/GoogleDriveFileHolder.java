// Stand-in for gdriverest's GoogleDriveFileHolder: one file or folder of the local Drive folder (see DriveServiceHelper):
// its id (path relative to the account folder), name and creation time.
package com.ammarptn.gdriverest;

import com.google.api.client.util.DateTime;

public class GoogleDriveFileHolder {
    private final String id;
    private final String name;
    private final DateTime createdTime;

    public GoogleDriveFileHolder(String id, String name, DateTime createdTime) {
        this.id = id;
        this.name = name;
        this.createdTime = createdTime;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public DateTime getCreatedTime() {
        return createdTime;
    }
}

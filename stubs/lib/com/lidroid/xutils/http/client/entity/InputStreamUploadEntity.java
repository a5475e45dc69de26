// Stand-in for xUtils 2 (com.lidroid.xutils): request body read from a stream of known length.
package com.lidroid.xutils.http.client.entity;

import org.apache.http.entity.InputStreamEntity;

import java.io.InputStream;

public class InputStreamUploadEntity extends InputStreamEntity {
    public InputStreamUploadEntity(InputStream inputStream, long length) {
        super(inputStream, length);
    }
}

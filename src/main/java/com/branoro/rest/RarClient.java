package com.branoro.rest;

import com.branoro.rest.result.PdfListResult;
import com.branoro.rest.result.RarFileListResult;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The file service behind the staff portal's proxy: the entries of an archive on the server, and a file of it
 * converted into pages to show.
 */
public interface RarClient {
    @GET("mas-api/proxy")
    Observable<RarFileListResult> getRarFileList(@Query("alias") String alias, @Query("accessToken") String accessToken,
                                                 @Query("sysFlag") String sysFlag, @Query("fileId") String fileId);

    @GET("mas-api/proxy")
    Observable<PdfListResult> getPdfList(@Query("alias") String alias, @Query("accessToken") String accessToken,
                                         @Query("fileType") String fileType, @Query("id") String id,
                                         @Query("sysFlag") String sysFlag, @Query("targetType") String targetType);
}

/*
 * Sends a message that carries files. execute first uploads every UploadFile listed under the
 * "file" key through OssUploader, using each file's bucket, path and object name, and only then
 * hands the message to SendTask.execute. An exception thrown by an upload propagates out of
 * execute before super.execute runs, so the message itself is not sent.
 */
package com.taldatec.yueta.request;

import com.taldatec.yueta.model.MsgValues;
import com.taldatec.yueta.model.UploadFile;
import com.taldatec.yueta.upload.FileCategory;
import com.taldatec.yueta.upload.OssUploader;
import com.taldatec.yueta.util.Util;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 负责发送文件消息
 */
public class FileSendRequest extends SendTask{

    final RequestQueue ownerQueue;

    public FileSendRequest(RequestQueue requestQueue, MsgValues msg) {
        super(requestQueue, msg);
        this.ownerQueue = requestQueue;
    }

    /**
     * 发送json消息中其中一个文件
     */
    private void sendFile(UploadFile file) throws IOException {
        Util.logInfo("YuetaMessageQueue", "send file");
        FileCategory category =file.getBucket() ;
        String srcPath = file.getPath();
        String name = file.getObject();
        // The returned string is only logged.
        String ret = new OssUploader(
                srcPath,
                category,
                name
        ).upload();
        Util.logInfo("YuetaMessageQueue", "file send success: "+ret);
    }

    @Override
    public void execute() throws IOException{
        MsgValues msg = (MsgValues) getMessage();

        /** 先上传文件 **/
        Util.logInfo("YuetaMessageQueue", "has file: "+ msg.keys().contains("file"));
        if(msg.keys().contains("file")){
            ArrayList<UploadFile> fileList = msg.getList("file");
            for(int i=0; i<fileList.size(); i++){
                UploadFile file = fileList.get(i);
                Util.logInfo("YuetaMessageQueue", "file info: "+ file.toString());
                sendFile(file);
                // The "file" entry is dropped once an upload succeeds, so the message passed to
                // super.execute no longer carries the file list.
                msg.remove("file");
            }
        }

        /** 上传完才发送json **/
        super.execute();
    }
}

/*
 * Handles the server response to a request. A handler built from a request matches the response
 * whose sequence equals the request's n; one built from two keys matches messages whose name and
 * tag equal those keys. handle accepts only responses with code 1, deletes temporary upload files,
 * and calls onResponse with the response and its request. Any exception, including ServerException
 * for other codes, goes to handleError, and onError forwards only IOExceptions to handleIoError.
 * Subclasses override these hooks, whose base versions return false.
 */
package com.taldatec.yueta.request;

import com.taldatec.yueta.model.MsgValues;
import com.taldatec.yueta.model.UploadFile;
import com.taldatec.yueta.upload.message.Message;
import com.taldatec.yueta.util.Util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class MessageRequest extends MessageHandler {
	private MsgValues request;
	/**
	 * -1 means no sequence; a request without n keeps -1, and since its keys are null, such a
	 * handler matches nothing.
	 */
	private long serialNumber = -1;
	private String primaryKey;
	private String secondaryKey;
	private boolean fromRequest;
	private ArrayList files;

	public MessageRequest(MsgValues request) {
		if(request.keys().contains("n")){
			serialNumber = request.getLong("n", -1);
		}
		this.request = request;
		if(request.keys().contains("file")){
			ArrayList<MsgValues> msgValuesList = request.getList("file");
			files = new ArrayList();
			for(MsgValues item : msgValuesList){
				// Each file entry must be an UploadFile, otherwise the cast throws
				// ClassCastException.
				files.add((UploadFile)item);
			}
		}
		this.fromRequest = true;
	}

	public MessageRequest(boolean sentFromRequest, String primaryKey, String secondaryKey) {
		this.primaryKey = primaryKey;
		this.secondaryKey = secondaryKey;
		// the flag argument is not used; key-matched handlers are never done
		this.fromRequest = false;
	}

	private MsgValues resolveRequest(MsgValues response) {
		// A handler built from keys has no request of its own, so the pending request is looked up
		// through RequestQueue.findPending.
		return getRequest() != null ? getRequest() : RequestQueue.findPending(response);
	}

	private void validateResponse(MsgValues response) throws ServerException {
		// A response with no code reads as -1 and so fails like any other code that is not 1.
		int code = response.getInt("code", -1);
		if (code != 1) {
			throw new ServerException(response);
		}
	}

	private void deleteFiles() {
		if(this.files != null){
			// Only files marked temporary are deleted; any exception is printed, ends the loop,
			// and does not reach handle's error path.
			try {
				for(int i=0; i<this.files.size(); i++){
					UploadFile file = (UploadFile)this.files.get(i);
					if(file.isTempFile()){
						String path = file.getPath();
						File f = new File(path);
						if(f.exists()){
							f.delete();
						}
					}
				}
			}catch (Exception e1){
				e1.printStackTrace();
			}
		}
	}

	@Override
	public final void handle(Message message) {
		try {
			validateResponse((MsgValues) message);
			// Files are deleted only after the code check passes and before onResponse, so a
			// failed response keeps them.
			deleteFiles();
			onResponse((MsgValues) message, resolveRequest((MsgValues) message));
		} catch (Exception e) {
			handleError((MsgValues) message, e);
		}
	}

	public boolean onResponse(MsgValues response, MsgValues request) {
		return false;
	}

	public boolean handleError(MsgValues response, Throwable e) {
		return false;
	}

	public boolean handleIoError(MsgValues request, Throwable e) {
		return false;
	}

	@Override
	public final void onError(Message message, Throwable e) {
		if (e instanceof IOException) {
			handleIoError((MsgValues)message, e);
		}
	}

	public MsgValues getRequest() {
		return request;
	}

	@Override
	public boolean matches(Message message) {
		MsgValues msg = (MsgValues) message;
		boolean result = true;
		if (this.serialNumber != -1) {
			result = this.serialNumber == msg.getSequence();
		} else if (this.primaryKey != null && this.secondaryKey != null) {
			result = this.primaryKey.equals(msg.getName())
					&& this.secondaryKey.equals(msg.getTag());
		} else {
			result = false;
		}
		return result;
	}

	@Override
	public boolean isDone() {
		return fromRequest;
	}

	/**
	 * Logs the assembled description but returns only super.toString().
	 */
	@Override
	public String toString() {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(super.toString()).append('\n');
		if (this.primaryKey != null && this.secondaryKey != null) {
			stringBuilder.append("a: ").append(this.primaryKey)
					.append(" c: ").append(this.secondaryKey)
					.append(" n: ").append(this.serialNumber)
					.append("\n");
		}
		if (request != null) {
			stringBuilder.append("reqMsg: ").append(request).append("\n");
		}
		Util.logInfo("YuetaMessageQueue", stringBuilder.toString());
		return super.toString();
	}

}

/*
 * A message that supplies its text body through getBody.
 */
package com.taldatec.yueta.upload.message;

public interface Message {
    String getBody();
}

/*
 * Enumerates three photo kinds, with no fields or behaviour of their own.
 */
package com.taldatec.yueta.home;

/**
 * 照片类型
 **/
enum PhotoKind {
	NON, HEAND, PHOTO
}

package com.torremex.www.gw.items;

/** The body of a failed answer (IsSucceeded false and its Errors). */
public class ErrorModel extends BaseResponse {
}

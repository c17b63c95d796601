/*
 * Stand-in for the JPush push SDK's TagAliasCallback (not the original SDK): the push service
 * cannot be had in this build. JPushInterface.setAliasAndTags answers through it.
 */
package cn.jpush.android.api;

import java.util.Set;

/**
 * 设置别名和标签的结果回调, code 为 0 表示成功
 */
public interface TagAliasCallback {
	void gotResult(int code, String alias, Set<String> tags);
}

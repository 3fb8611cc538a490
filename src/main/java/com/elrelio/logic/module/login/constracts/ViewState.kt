/*
 * Six screen states: phone, code and one-key entry, each with a binding counterpart.
 */
package com.elrelio.logic.module.login.constracts

/**
 * 登录以及绑定的视图状态
 */
enum class ViewState(state: Int) {
    PHONE(0),
    CODE(1),
    ONE_KEY(2),
    BIND_PHONE(3),
    BIND_CODE(4),
    BIND_ONE_KEY(5);
}

/*
 * Integer codes for the question-and-answer flow: one business type, the answer types, including
 * negative error codes, and the option business types.
 */
package com.elrelio.logic.module.ai.mdoel

object ServiceBusinessConstant {
    const val QUES_BUSINESS_TYPE = 160  //问答大分类

    /**
     * Every error code is negative and every content type is zero or above, so a sign check
     * separates failures from content.
     */
    const val ANSWER_TYPE_ERROR_1 = -1 //用户错误
    const val ANSWER_TYPE_ERROR_2 = -2 //服务端错误
    const val ANSWER_TYPE_ERROR_3 = -3 //客户端网络错误

    const val ANSWER_TYPE_0 = 0 //AI返回的task事件

    const val ANSWER_TYPE_1 = 1 //AI返回文字内容

    const val ANSWER_TYPE_2 = 2

    const val ANSWER_TYPE_3 = 3 //调用生成图片插件

    const val ANSWER_TYPE_4 = 4

    const val ANSWER_TYPE_5 = 5

    const val ANSWER_TYPE_6 = 6 //自定义返回语

    const val ANSWER_TYPE_100 = 100

    const val ANSWER_TYPE_101 = 101

    const val ANSWER_TYPE_102 = 102

    const val ANSWER_TYPE_103 = 103

    const val ANSWER_TYPE_104 = 104

    const val ANSWER_TYPE_105 = 105 //显示标签，需要配合 text 字段显示对应的标签。

    const val ANSWER_TYPE_106 = 106 //调用锚点跳转功能，需要配合 text 字段显示定位名称。

    const val ANSWER_TYPE_107 = 107 //跳转文本属性，text为属性文本内容

    /**
     * Values 101 and 102 repeat ANSWER_TYPE_101 and ANSWER_TYPE_102, so a bare number cannot show
     * which group it belongs to.
     */
    const val OPTION_BUSINESS_TYPE_101 = 101

    const val OPTION_BUSINESS_TYPE_102 = 102

    const val OPTION_BUSINESS_TYPE_111 = 111

    const val OPTION_BUSINESS_TYPE_112 = 112

    const val OPTION_BUSINESS_TYPE_121 = 121

    const val OPTION_BUSINESS_TYPE_122 = 122

}

/*
 * Groups one search response into five result sections and derives emptiness, a combined count and
 * the labels of non-empty sections.
 */
package com.elrelio.service_lib.api.bean

data class SearchResult(
    val courseData: CourseData,
    val keywords: String,
    val quesData: QuesData,
    val recommendList: List<SearchCourse>,
    val schoolData: SchoolData,
    val tipMessage: String,
    val toolsData: ToolsData,
    val topicList: List<SpecialSearchData>
){
    fun isEmpty():Boolean{
        // The non-short-circuit and checks every section, and the result is true only when all
        // five lists are null or empty.
        return (courseData.courseList.isNullOrEmpty() and quesData.quesList.isNullOrEmpty()
                and schoolData.schoolList.isNullOrEmpty() and toolsData.toolsList.isNullOrEmpty()
                and topicList.isNullOrEmpty())
    }


    fun courseList()= courseData.courseList
    fun quesList() = quesData.quesList
    fun schoolList() = schoolData.schoolList
    fun toolsList() = toolsData.toolsList
    fun allResultSize() : Int{
        // Adds four reported totals to the topic list's size, so totals 3, 5, 0 and 2 plus 4
        // topics give 14.
        return courseData.total + quesData.total + schoolData.total + toolsData.total+topicList.size

    }

    /**
     * Returns one label per non-empty section, in a fixed order.
     */
    fun allResultType():List<String>{
        var  list  = arrayListOf<String>()
        if(courseList().isNotEmpty()){
            list.add("课程")
        }
        if (quesList().isNotEmpty()){
            list.add("试题")
        }
        if (schoolList().isNotEmpty()){
            list.add("院校")
        }
        if(toolsList().isNotEmpty()){
            list.add("学习工具")
        }
        if (topicList.isNotEmpty()){
            list.add("专题")
        }
        return list
    }
}

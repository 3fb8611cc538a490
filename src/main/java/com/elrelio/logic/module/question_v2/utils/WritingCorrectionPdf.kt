/*
 * Lays out an AI writing-correction report as a multi-page PDF. It measures Android views at a
 * fixed content width and gives each one a page and a vertical offset. buildView creates the
 * report's views in reading order and passes each to tryAddView. That method places the view on
 * the current page, moves it to a new page, or cuts text and grid views into page-sized chunks. A
 * placement is only recorded in viewListItem, together with the page number current at that
 * moment; nothing is drawn until drawView lays out and paints the recorded views page by page.
 * Callers go through init, buildView, drawView and then finish, which writes the document to the
 * output file.
 */
package com.elrelio.logic.module.question_v2.utils

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import android.text.Layout
import android.text.StaticLayout
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.graphics.withTranslation
import com.borjabravo.simpleratingbar.SimpleRatingBar
import com.elneren.common.ext.color
import com.elneren.common.ext.dp
import com.elneren.common.ext.setBottomPadding
import com.elneren.common.ext.setHorizontalPadding
import com.elneren.common.ext.setTopPadding
import com.elneren.common.ext.setVerticalPadding
import com.elneren.common.util.SpanUtils
import com.elrelio.logic.R
import com.elrelio.logic.module.question_v2.view.CircularRadarChartView
import com.elrelio.logic.module.question_v2.view.RadarItem
import com.elrelio.logic.module.question_v2.view.WriteGridTextView
import com.elrelio.logic.sys.ext.getAliFontType
import com.elrelio.logic.sys.ext.getNumberFontType
import com.elrelio.logic.sys.widget.CustomTextView
import com.elrelio.service_lib.api.bean.SubjectiveBaseCorrectionBean
import com.elrelio.service_lib.api.bean.SubjectiveSubmitAnswerBean
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Holds mutable pagination state (current page, placed views, header and footer heights), so one
 * instance builds exactly one document.
 */
class WritingCorrectionPdf {

    /**
     * Pages are started and finished only in drawView, and the document is written only in finish.
     */
    private val pdfDocument by lazy(LazyThreadSafetyMode.NONE) {
        PdfDocument()
    }

    /**
     * The page being filled; only startNewPage increments it, and drawView passes it to
     * PdfDocument.PageInfo as the page index.
     */
    private var pageNumber = 1

    /**
     * Every view is measured at this width; laid out from x = 60 a view ends at 2420, which leaves
     * 60 on the right of the 2480-wide page.
     */
    private val contentWidth = 2360

    /**
     * Placement records in insertion order; the same View instance can occur in several records,
     * such as the footer or the shared divider.
     */
    private val viewListItem = mutableListOf<PageViewItem>()

    /**
     * A single inflated footer reused on every page, always recorded at 3508 minus its height.
     */
    private var footerView: View? = null

    /**
     * Stays 0 until the first header is built; tryAddView reads it only after calling
     * buildHeaderView.
     */
    private var headerViewHeight = 0

    /**
     * Subtracted in every available-height calculation so that content stops above the footer.
     */
    private var footerViewHeight = 0


    /**
     * An exact width makes text wrap at contentWidth, so the measured height matches the height
     * that is drawn.
     */
    private val makeMeasureWidth by lazy(LazyThreadSafetyMode.NONE) {
        View.MeasureSpec.makeMeasureSpec(contentWidth, View.MeasureSpec.EXACTLY)
    }

    /**
     * An unspecified height lets each view report its full content height, which is then compared
     * with the room left on the page.
     */
    private val makeMeasureHeight by lazy(LazyThreadSafetyMode.NONE) {
        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
    }

    private var outputFile: File? = null

    private var subjectiveAnswer: SubjectiveSubmitAnswerBean? = null

    private var subjectiveBaseCorrection: SubjectiveBaseCorrectionBean? = null

    private var context: Context? = null

    /**
     * Must run before buildView, because buildView adds nothing while context is null.
     */
    fun init(outputFile: File, context: Context): WritingCorrectionPdf {
        this.outputFile = outputFile
        this.context = context
        return this
    }

    fun buildView(
        subjectiveAnswer: SubjectiveSubmitAnswerBean,
        subjectiveBaseCorrection: SubjectiveBaseCorrectionBean
    ): WritingCorrectionPdf {
        this.subjectiveAnswer = subjectiveAnswer
        this.subjectiveBaseCorrection = subjectiveBaseCorrection
        // The footer is inflated and measured first because every later placement subtracts
        // footerViewHeight.
        context?.also { rawContext ->
            footerView = View.inflate(rawContext, R.layout.activity_writing_correcton_pdf_footer, null).apply {
                measure()
                footerViewHeight = measuredHeight
            }
            tryAddView(CustomTextView(rawContext).apply {
                text = "AI\u6279\u6539\u5206\u6790\u62a5\u544a"
                setTextColor(rawContext.color(R.color.mba_primary_text_color))
                textSize = 36f
                setBottomPadding(24.dp)
                // This top padding is in raw pixels, unlike the dp values used elsewhere.
                setTopPadding(60)
                typeface = rawContext.getAliFontType()
            })

            tryAddView(
                View.inflate(rawContext, R.layout.activity_writing_correcton_pdf_ques_top, null)
                    .apply {
                        findViewById<TextView>(R.id.tv_ques_type).text =
                            SpanUtils().append("\u9898\u578b:").setTypeface(rawContext.getAliFontType())
                                .append(subjectiveAnswer.quesTypeName ?: "").create()

                        findViewById<TextView>(R.id.label_highest_score).text =
                            "\u6700\u9ad8\u5206 ${subjectiveAnswer.scoreMaxName}"
                        findViewById<TextView>(R.id.label_average_score).text =
                            "\u5e73\u5747\u5206 ${subjectiveAnswer.scoreAvgName}"
                        // Shows the user's score large in the theme colour, then "/full score"
                        // smaller, then a grey label on a second line, all in one spanned text.
                        findViewById<TextView>(R.id.label_total_score).text =
                            SpanUtils()
                                .append(subjectiveBaseCorrection.userScoreName)
                                .setTypeface(rawContext.getNumberFontType())
                                .setFontSize(32, true)
                                .setForegroundColor(rawContext.color(R.color.colorTheme))
                                .append("/${subjectiveAnswer.scoreName}")
                                .setTypeface(rawContext.getNumberFontType())
                                .setFontSize(16, true).setForegroundColor(
                                    rawContext.color(R.color.mba_primary_text_color)
                                ).append("\n").append("\u603b\u5206").setFontSize(14, true)
                                .setForegroundColor(Color.parseColor("#FF7D8494"))
                                .create()
                    })

            // The user's answer as a character grid; if it does not fit, tryAddView cuts it by
            // grid rows through handleSplitWriteGridTextView.
            tryAddView(
                buildWriteGridView(
                    bgRes =  R.drawable.shape_bottom_round_8_f6f6f6,
                    gridText = subjectiveBaseCorrection.userSign,
                    bottomPadding = 28.dp
                )
            )
            // One divider instance is reused between each comment and its suggestion. This works
            // because drawView lays out each record at its own offset right before drawing it.
            val divider2 = View.inflate(
                rawContext,
                R.layout.item_writing_correction_detailed_pdf_2,
                null
            )

            tryAddView(
                View.inflate(rawContext, R.layout.activity_writing_correcton_pdf_ques_tag, null)
                    .apply {
                        findViewById<CustomTextView>(R.id.label_general_comment).text = "\u603b\u8bc4"
                        setTopPadding(30.dp)
                    })

            // A plain TextView, so a long comment can be split across pages line by line.
            tryAddView(TextView(rawContext).apply {
                setVerticalPadding(16.dp)
                text = subjectiveBaseCorrection.result
                setLineSpacing(0f, 1.2f)
                setTextColor(rawContext.color(R.color.mba_primary_text_color))
                textSize = 17f
            })

            // Without dimension scores, one section shows the baseCorrection text; otherwise a
            // radar chart and one rating block per dimension are shown.
            if (subjectiveBaseCorrection.vdoingList.isNullOrEmpty()) {
                tryAddView(
                    View.inflate(
                        rawContext,
                        R.layout.activity_writing_correcton_pdf_ques_tag,
                        null
                    ).apply {
                        findViewById<CustomTextView>(R.id.label_general_comment).text = "\u7cbe\u7ec6\u8bc4\u4ef7"
                    })

                tryAddView(TextView(rawContext).apply {
                    setTopPadding(16.dp)
                    text = subjectiveBaseCorrection.baseCorrection
                    setLineSpacing(0f, 1.2f)
                    setTextColor(rawContext.color(R.color.mba_primary_text_color))
                    textSize = 17f
                })
            } else {
                tryAddView(
                    View.inflate(
                        rawContext,
                        R.layout.activity_writing_correcton_pdf_ques_tag,
                        null
                    ).apply {
                        findViewById<CustomTextView>(R.id.label_general_comment).text = "\u7ef4\u5ea6\u7cbe\u8bc4"
                        setTopPadding(30.dp)
                    })

                // The wrapper is not a TextView, so it is never split: if it does not fit, it
                // moves whole to the next page.
                tryAddView(FrameLayout(rawContext).apply {
                    layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT

                    )

                    addView(
                        CircularRadarChartView(rawContext).apply {
                            layoutParams = ViewGroup.LayoutParams(
                                contentWidth,
                                300.dp
                            )
                            // A null list gives the chart empty data.
                            setData(
                                subjectiveBaseCorrection.vdoingList?.map {
                                    RadarItem(it.vdoingName, it.vdoingScore.toFloat())
                                } ?: emptyList()
                            )
                        })
                })

                tryAddView(
                    View.inflate(
                        rawContext,
                        R.layout.activity_writing_correcton_pdf_ques_tag,
                        null
                    ).apply {
                        findViewById<CustomTextView>(R.id.label_general_comment).text = "\u7ef4\u5ea6\u7cbe\u8bc4"
                        setTopPadding(30.dp)
                    })

                // For each dimension: a label and star row, the comment, the divider, then the
                // suggestion. They are added separately so a page break can fall between them.
                subjectiveBaseCorrection.vdoingList?.forEach { item ->
                    tryAddView(
                        View.inflate(
                            rawContext,
                            R.layout.item_writing_correction_detailed_pdf_1,
                            null
                        ).apply {
                            findViewById<TextView>(R.id.tv_label)
                                .text = item.vdoingName
                            findViewById<SimpleRatingBar>(R.id.rating_bar)
                                .rating = item.vdoingScore.toFloat()
                        })

                    tryAddView(TextView(rawContext).apply {
                        text = item.vdoingComment
                        textSize = 13f
                        setTopPadding(14.dp)
                        setLineSpacing(0f, 1.2f)
                        setTextColor(rawContext.color(R.color.mba_primary_text_color))
                    })

                    tryAddView(divider2)

                    tryAddView(TextView(rawContext).apply {
                        text = item.vdoingSuggest
                        textSize = 13f
                        setTopPadding(14.dp)
                        setLineSpacing(0f, 1.2f)
                        setTextColor(rawContext.color(R.color.mba_primary_text_color))
                    })
                }
            }


            // Sentences of all paragraphs form one flat sequence in this section, which appears
            // only when paragraphList has entries.
            if (subjectiveBaseCorrection.paragraphList.isNotEmpty()) {
                tryAddView(
                    View.inflate(
                        rawContext,
                        R.layout.activity_writing_correcton_pdf_ques_tag,
                        null
                    ).apply {
                        findViewById<CustomTextView>(R.id.label_general_comment).text = "\u9010\u53e5\u7cbe\u6279"
                        setVerticalPadding(40.dp)
                    })

                subjectiveBaseCorrection.paragraphList.forEachIndexed { pIdx, pItem ->
                    pItem.sentenceList.forEachIndexed { sIdx, sItem ->
                        // separator before every sentence except the very first one
                        if (!(pIdx == 0 && sIdx == 0)) {
                            // For example, two paragraphs with 2 and 3 sentences produce 4
                            // separators in total.
                            tryAddView(View.inflate(
                                rawContext,
                                R.layout.activity_writing_correcton_view_pdf,
                                null
                            ))
                        }
                        // Grey original sentence, followed by its comment, the divider and the
                        // suggestion.
                        tryAddView(TextView(rawContext).apply {
                            textSize = 13f
                            setTextColor(Color.parseColor("#FF7D8494"))
                            text = sItem.sentence
                            setBottomPadding(12.dp)
                            setLineSpacing(0f, 1.2f)
                        })

                        tryAddView(TextView(rawContext).apply {
                            textSize = 13f
                            setTextColor(rawContext.color(R.color.mba_primary_text_color))
                            text = sItem.sentenceComment
                            setLineSpacing(0f, 1.2f)
                        })

                        tryAddView(divider2)

                        tryAddView(TextView(rawContext).apply {
                            textSize = 13f
                            setTextColor(rawContext.color(R.color.mba_primary_text_color))
                            text = sItem.sentenceSuggest
                            setTopPadding(14.dp)
                            setLineSpacing(0f, 1.2f)
                        })
                    }
                }
            }

            val optimizeContent = subjectiveBaseCorrection.optimize?.optimizeContent
            // A null or blank optimized text skips the whole section.
            if (optimizeContent.isNullOrBlank().not()) {
                tryAddView(
                    View.inflate(
                        rawContext,
                        R.layout.activity_writing_correcton_pdf_ques_tag,
                        null
                    ).apply {
                        findViewById<CustomTextView>(R.id.label_general_comment).text = "\u5168\u6587\u6da6\u8272"
                        setTopPadding(30.dp)
                    })

                // first line is the title, the rest is the body
                val text = optimizeContent?.split("\n", limit = 2)
                // With the split limited to two parts, "T\nA\nB" gives the title "T" and the body
                // "A\nB"; text with no newline leaves the body empty.
                tryAddView(TextView(rawContext).apply {
                    this.text = text?.getOrNull(0) ?: ""
                    textSize = 16f
                    setTopPadding(23.dp)
                    typeface = Typeface.DEFAULT_BOLD
                    setTextColor(rawContext.color(R.color.mba_primary_text_color))
                    setLineSpacing(0f, 1.2f)
                })

                tryAddView(TextView(rawContext).apply {
                    this.text = text?.getOrNull(1) ?: ""
                    textSize = 13f
                    setVerticalPadding(14.dp)
                    setLineSpacing(0f, 1.4f)
                    setTextColor(rawContext.color(R.color.mba_primary_text_color))
                })
            }
        }
        return this
    }



    /**
     * The footer is added to the last page first, because only page breaks add footers. Records
     * are grouped by page number, and pages are started in the order each number first appears.
     */
    suspend fun drawView(): WritingCorrectionPdf {
        addFooterToLastPage()
        withContext(Dispatchers.Default) {
            viewListItem.groupBy { it.pageNumber }.forEach { (pageNum, list) ->
                val pageInfo = PdfDocument.PageInfo.Builder(2480, 3508, pageNum).create()
                val page = pdfDocument.startPage(pageInfo)
                val canvas = page.canvas
                list.forEach {
                    // Shared views such as the footer and divider get new bounds for this record
                    // just before drawing, so their children are positioned for this use.
                    it.view.layout(it.startY.toInt())
                    // The canvas translation places the view at its recorded offset on the page.
                    canvas.withTranslation(it.startX, it.startY) { it.view.draw(this) }
                }
                pdfDocument.finishPage(page)
            }
        }
        return this
    }

    /**
     * The left edge is fixed at 60 and the right edge is 60 plus the measured width, so the view
     * must be measured before this runs.
     */
    fun View.layout(useHeight: Int) {
        layout(60, useHeight, 60 + measuredWidth, useHeight + measuredHeight)
    }

    /**
     * All views use the same width and height specs.
     */
    fun View.measure() {
        measure(makeMeasureWidth, makeMeasureHeight)
    }


    /**
     * The footer is recorded before the increment, so it lands on the page being closed. It is
     * then the last record, which makes getCurrentPageInfo report the new page as empty. Callers
     * add the new page's header themselves.
     */
    private fun startNewPage() {
        if (footerView != null) {
            addRawView(footerView!!, 3508f - footerViewHeight)
        }
        pageNumber++
    }

    /**
     * Example: with a 150 footer and the last view ending at 3000, the room left is 3508 - 3000 -
     * 150 = 358. A view 358 high is placed; a view 400 high goes to the split path.
     */
    private fun tryAddView(view: View?) {
        if (view == null) {
            return
        }

        view.measure()

        val (currentY, isEmpty) = getCurrentPageInfo()

        // The first view on a page triggers a header. The header is built before startY is
        // computed, so headerViewHeight is already set when it is read.
        if (isEmpty) {
            addRawView(buildHeaderView(), 0f)
        }

        val startY = if (isEmpty) {
            headerViewHeight.toFloat()
        } else {
            currentY
        }

        val availableHeight = 3508 - startY - footerViewHeight

        if (availableHeight >= view.measuredHeight) {
            addRawView(view, startY)
            return
        }

        // Grid views are cut by grid rows and other text views by wrapped lines. Anything else
        // moves whole to a fresh page and is retried, and the retry sees an empty page and gets a
        // header.
        when (view) {
            is WriteGridTextView -> handleSplitWriteGridTextView(view, startY)
            is TextView -> handleSplitTextView(view, startY)
            else -> {
                startNewPage()
                tryAddView(view)
            }
        }
    }

    /**
     * Cuts the text into chunk TextViews that copy the original's size, typeface, colour, line
     * spacing and padding. Each chunk is placed at the current offset.
     */
    private fun handleSplitTextView(originalView: TextView, initialY: Float) {
        var textStr = originalView.text.toString()
        var firstChunk = true
        var currentY = initialY

        while (textStr.isNotEmpty()) {
            // Every chunk after the first begins a new page, with a header at its top.
            if (firstChunk.not()) {
                startNewPage()
                addRawView(buildHeaderView(), 0f)
                currentY = headerViewHeight.toFloat()
            }

            // Padding is subtracted because each chunk repeats the original's top and bottom
            // padding.
            val availableHeight =
                3508 - currentY - footerViewHeight - originalView.paddingTop - originalView.paddingBottom

            // If not even one line fits, nothing is placed here, and the next iteration breaks the
            // page.
            if (availableHeight < originalView.lineHeight) {
                firstChunk = false
                continue
            }

            // Wraps the remaining text at contentWidth with the original paint and spacing, to
            // find where each line ends.
            val staticLayout = StaticLayout(
                textStr,
                originalView.paint,
                contentWidth,
                Layout.Alignment.ALIGN_NORMAL,
                originalView.lineSpacingMultiplier,
                originalView.lineSpacingExtra,
                originalView.includeFontPadding
            )

            // Example: 358 available with a line height of 40 gives 8 lines; if only 5 lines
            // remain, 5 are taken. getLineEnd of the last taken line gives the character offset
            // where the chunk ends.
            val canShowLineCount = (availableHeight / originalView.lineHeight).toInt()
            val totalLines = staticLayout.lineCount
            val actualLines = canShowLineCount.coerceAtMost(totalLines)
            val endIndex = staticLayout.getLineEnd(actualLines - 1)

            if (endIndex > 0) {
                val chunkText = textStr.substring(0, endIndex)
                textStr = textStr.substring(endIndex)

                val chunkView = TextView(context!!).apply {
                    text = chunkText
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, originalView.textSize)
                    typeface = originalView.typeface
                    setTextColor(originalView.currentTextColor)
                    setLineSpacing(originalView.lineSpacingExtra, originalView.lineSpacingMultiplier)
                    setPadding(
                        originalView.paddingLeft,
                        originalView.paddingTop,
                        originalView.paddingRight,
                        originalView.paddingBottom
                    )
                }

                chunkView.measure(makeMeasureWidth, makeMeasureHeight)
                addRawView(chunkView, currentY)
            }

            firstChunk = false
        }
    }

    /**
     * Splits the answer grid by rows. Every page after the first gets a header, and the rows that
     * remain are placed as one view once the room left is at least the original view's full
     * measured height.
     */
    private fun handleSplitWriteGridTextView(originalView: WriteGridTextView, initialY: Float) {
        var currentY = initialY
        var firstPage = true
        // stays true until the first chunk has been placed
        var firstChunk = true
        var remainingLines: List<List<WriteGridTextView.GridCell>> = originalView.gridLines
        val cellSize = originalView.cellSize
        val lineSpacing = originalView.lineSpacing
        while (remainingLines.isNotEmpty()) {
            if (!firstPage) {
                startNewPage()
                val headerView = buildHeaderView()
                addRawView(headerView, 0f)
                currentY = headerViewHeight.toFloat()
            }
            val remainingHeight = 3508 - currentY - footerViewHeight
            if (remainingHeight >= originalView.measuredHeight) {
                val lastView = buildWriteGridView(
                    bgRes = if (firstChunk) {
                        R.drawable.shape_bottom_round_8_f6f6f6
                    } else {
                        R.drawable.shape_round_8_f6f6f6
                    },
                    gridLines = remainingLines,
                    topPadding = if (firstChunk) {
                        0
                    } else {
                        28.dp
                    },
                    bottomPadding = 28.dp
                )
                lastView.measure(makeMeasureWidth, makeMeasureHeight)
                addRawView(lastView, currentY)
                break
            }

            // Example: a cell of 78 with spacing 12 gives 90 per row, so 800 available fits 8
            // rows. A non-positive row height ends the loop, since no row count can be derived
            // from it.
            val effectiveLineHeight = cellSize + lineSpacing
            if (effectiveLineHeight <= 0) {
                break
            }

            val availableHeight =
                remainingHeight - (if (firstChunk) originalView.paddingTop else 28.dp) - originalView.paddingBottom
            // If the page cannot hold even one row, the loop moves on to a new page.
            if (availableHeight < effectiveLineHeight) {
                firstPage = false
                continue
            }

            val maxLinesPerPage = (availableHeight / effectiveLineHeight).toInt()
            if (maxLinesPerPage <= 0) {
                firstPage = false
                continue
            }

            // Takes this page's rows and keeps the rest for the next iteration.
            val chunkLinesAll = remainingLines.take(maxLinesPerPage)
            remainingLines = remainingLines.drop(maxLinesPerPage).toMutableList()
            val chunkLinesNonEmpty = chunkLinesAll
            if (chunkLinesNonEmpty.isEmpty()) {
                firstPage = false
                continue
            }

            val chunkView = buildWriteGridView(
                bgRes = if (firstChunk) {
                    R.drawable.shape_bottom_round_8_f6f6f6
                } else {
                    R.drawable.shape_round_8_f6f6f6
                },
                gridLines = chunkLinesNonEmpty,
                topPadding = if (firstChunk) {
                    0
                } else {
                    28.dp
                },
                bottomPadding = 28.dp
            )

            chunkView.measure(makeMeasureWidth, makeMeasureHeight)

            addRawView(chunkView, currentY)
            // After the first placement, later chunks use the continuation styling and always
            // start on new pages.
            firstPage = false
            firstChunk = false
        }
    }


    /**
     * A non-empty gridText takes precedence over gridLines. The view is measured on creation, so
     * measuredHeight is ready for tryAddView and for splitting.
     */
    private fun buildWriteGridView(
        bgRes: Int,
        gridText: String? = null,
        gridLines: List<List<WriteGridTextView.GridCell>> = emptyList(),
        topPadding: Int = 0,
        bottomPadding: Int = 0
    ): WriteGridTextView {
        return WriteGridTextView(context!!).apply {
            cellSize = 26.dp
            setBackgroundResource(bgRes)
            setTopPadding(topPadding)
            setBottomPadding(bottomPadding)
            setHorizontalPadding(16.dp)
            if (!gridText.isNullOrEmpty()) {
                setGridText(gridText)
            } else {
                this.gridLines = gridLines
            }
            measure(makeMeasureWidth, makeMeasureHeight)
        }
    }

    /**
     * Records the view with the current pageNumber, so it must be called before startNewPage
     * increments it.
     */
    private fun addRawView(view: View, startY: Float) {
        viewListItem += PageViewItem(view, pageNumber, startY)
    }


    /**
     * Returns the bottom edge of the current page's content and whether the page is empty. The
     * page counts as empty when there are no records yet or the last record belongs to another
     * page. Example: views at 200 with height 300 and at 500 with height 100 give a bottom edge of
     * 600.
     */
    private fun getCurrentPageInfo(): Pair<Float, Boolean> {
        val lastItem = viewListItem.lastOrNull()
        if (lastItem?.pageNumber != pageNumber) {
            return 0f to true
        }
        val currentPageViews = viewListItem.filter { it.pageNumber == pageNumber }
        return (currentPageViews.maxOfOrNull { it.startY + it.view.measuredHeight } ?: 0f) to false
    }

    /**
     * Footers normally come from startNewPage, but the last page never gets a page break, so its
     * footer is added here. The check prevents adding the footer twice.
     */
    private fun addFooterToLastPage() {
        if (viewListItem.isEmpty()) {
            return
        }
        val lastPageNumber = viewListItem.last().pageNumber

        val currentPageViews = viewListItem.filter { it.pageNumber == lastPageNumber }

        if (currentPageViews.none { it.view == footerView }) {
            footerView?.let {
                addRawView(it, 3508f - footerViewHeight)
            }
        }
    }

    /**
     * A new header is built for each page, with the page number in two digits: 3 becomes "03" and
     * 12 stays "12". The height is taken from the first header only.
     */
    private fun buildHeaderView(): View {
        val headerView = View.inflate(context, R.layout.activity_writing_correcton_pdf_header, null)
        headerView.measure(makeMeasureWidth, makeMeasureHeight)
        headerView.findViewById<TextView>(R.id.tv_page).text = "%02d".format(pageNumber)
        if (headerViewHeight == 0) {
            headerViewHeight = headerView.measuredHeight
        }
        return headerView
    }

    /**
     * Meant to run after drawView. Writing and closing both happen only when outputFile is set,
     * and the work runs on the Default dispatcher.
     */
    suspend fun finish() {
        withContext(Dispatchers.Default) {
            outputFile?.also {
                FileOutputStream(it).use { stream -> pdfDocument.writeTo(stream) }
                pdfDocument.close()
            }
        }
    }

}

/*
 * Hosts a cloze question that pairs a stem view with a horizontally paged set of item pages. The
 * passage text is held as a field with numbered blanks. initView builds the ViewPager2 with one
 * page per list entry and keeps all of those pages alive. It then links the stem view to the flex
 * layout through ClozeItemStemMediator. The view is wired to a ClozePresenter created in
 * providePresenter.
 */
package com.elrelio.logic.module.question.v2.cloze

import androidx.viewpager2.widget.ViewPager2
import com.elrelio.logic.R
import com.elrelio.logic.module.question.v2.FlexLinearLayout
import com.elrelio.logic.module.question.v2.topic.QuesTopicView
import com.elrelio.logic.sys.base.BaseMvpFragment

class ClozeFragment : BaseMvpFragment<ClozePresenter>(), ClozeMVPView {
    /**
     * Each blank in the passage is marked _n_, with n running from 1 to 20. Quotes and line breaks
     * appear as backslash escape sequences inside the text rather than as the real characters.
     */
    private val content = "(2004) Given the advantages of electronic money, you might think that we would move quickly to the cashless society in which all payments are made electronically. _1_ a true cashless society is probably not around the corner. Indeed, predictions have been _2_ for two decades but have not yet come to fruition. For example, Business Week predicted in 1975 that electronic means of payment would soon \\\"revolutionize the very _3_ of money itself,\\\" only to _4_ itself several years later. Why has the movement to a cashless society been so _5_ in coming?\\n     Although electronic means of payment may be more efficient than a payments system based on paper, several factors work _6_ the disappearance of the paper system. First, it is very _7_ to set up the computer, card reader, and telecommunications networks necessary to make electronic money the _8_ form of payment . Second, paper checks have the advantage that they _9_ receipts, something that many consumers are unwilling to _10_ . Third, the use of paper checks gives consumers several days of \\\"float\\\" - it takes several days _11_ a check is cashed and funds are _12_ from the issuer's account, which means that the writer of the check can earn interest on the funds in the meantime. _13_ electronic payments are immediate, they eliminate the float for the consumer.\\n     Fourth, electronic means of payment may _14_ security and privacy concerns. We often hear media reports that an unauthorized hacker has been able to access a computer database and to alter information _15_ there. The fact that this is not an _16_ occurrence means that dishonest persons might be able to access bank accounts in electronic payments systems and _17_ from someone else's accounts. The _18_ of this type of fraud is no easy task, and a new field of computer science is developing to _19_ security issues. A further concern is that the use of electronic means of payment leaves an electronic _20_ that contains a large amount of personal data. There are concerns that government, employers, and marketers might be able to access these data, thereby violating our privacy."
    override fun providePresenter(): ClozePresenter = ClozePresenter(this)
    override fun provideViewRes(): Int = R.layout.fragment_cloze
    override fun useEventBus(): Boolean = false
    override fun initView() {
        requireView().findViewById<ViewPager2>(R.id.vp_content).apply {
             // Each list entry becomes one page, so the twelve empty strings give twelve pages.
             adapter = ClozeVpAdapter(arrayListOf("","","","","","","","","","","",""))
        }
        requireView().findViewById<ViewPager2>(R.id.vp_content).orientation = ViewPager2.ORIENTATION_HORIZONTAL
        // The limit counts the pages kept on each side of the current one. At 20 it exceeds the
        // twelve pages, so every page stays created while the user swipes.
        requireView().findViewById<ViewPager2>(R.id.vp_content).offscreenPageLimit = 20
        // Builds the mediator from the stem view and the flex layout and calls attach. This step
        // needs both views inflated, which initView has ensured by reading them through
        // requireView.
        ClozeItemStemMediator(requireView().findViewById<QuesTopicView>(R.id.cloze_item_stem),requireView().findViewById<FlexLinearLayout>(R.id.flex_linear)).attach()
    }

    override fun loadData() {
    }
}

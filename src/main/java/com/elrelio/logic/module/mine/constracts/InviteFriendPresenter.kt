package com.elrelio.logic.module.mine.constracts

import android.graphics.Bitmap
import com.elneren.common.ext.indexToHuman
import com.elneren.common.util.getColor
import com.elneren.common.util.saveImgToGallery
import com.elneren.common.util.toastShort
import com.elrelio.logic.R
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.logic.sys.http.ApiCache
import com.elrelio.logic.sys.http.TaskGroup
import com.elrelio.logic.sys.share.ShareHelper
import com.elrelio.service_lib.api.bean.InviteDoc
import com.elrelio.service_lib.client.ApiClient
import com.yydcdut.markdown.MarkdownConfiguration
import com.yydcdut.markdown.MarkdownProcessor
import com.yydcdut.markdown.syntax.text.TextFactory
import com.yydcdut.markdown.theme.ThemeDefault
import kotlinx.coroutines.launch

/**
 * Presenter for the invite-friend screen; it holds the poster list and invite document and pushes
 * them to the view only once both are loaded, and also pages the invited-user list and shares or
 * saves poster bitmaps.
 */
class InviteFriendPresenter(view: InviteFriendView) : BaseRCPresenter<InviteFriendView>(view) {

    /**
     * The onFinish callback registered on this group re-runs providePostersAndQrcode.
     */
    private val taskGroup: TaskGroup by lazy { TaskGroup(2) }
    private var posters: List<String>? = null
    private var inviteDoc: InviteDoc? = null
    /**
     * Passed unchanged as the first argument of every shareRegisterUserPage request.
     */
    var currentTimeString: String = ""
    // markdown解析
    private var markdownProcessor: MarkdownProcessor? = null

    /**
     * The next page number to request; it starts at 1 and is advanced from the server's reported
     * page after each successful load.
     */
    private var current = 1

    init {
        // The markdown processor is built only when an activity is attached; otherwise it stays
        // null and parseMarkdown returns its input as is.
        mvpActivity?.let {
            val config = MarkdownConfiguration.Builder(it)
                    .setTheme(ThemeDefault())
                    .setLinkFontColor(getColor(R.color.colorTheme))
                    .showLinkUnderline(true)
                    .build()

            markdownProcessor = MarkdownProcessor(it)
            markdownProcessor?.factory(TextFactory.create())
            markdownProcessor?.config(config)
        }
        current = 1
    }

    fun getPosters(): List<String>? {
        return posters
    }

    fun setPosters(posters: List<String>?) {
        this.posters = posters
    }

    fun getInviteDoc(): InviteDoc? {
        return inviteDoc
    }

    fun setInviteDoc(inviteDoc: InviteDoc?) {
        this.inviteDoc = inviteDoc
    }

    fun parseMarkdown(guide: CharSequence): CharSequence {
        // Falls back to the unparsed text when no processor exists.
        return markdownProcessor?.parse(guide)?: guide
    }

    /**
     * Errors are not shown to the user; the view is notified only if the invite document has also
     * arrived.
     */
    fun loadPostersAndShareDoc() {
        taskGroup.onFinish {
            providePostersAndQrcode()
        }

        request(call = {
            ApiClient.retrofit().listSharePoster()
        }, success = {
            posters = it.data
            providePostersAndQrcode()
        })
    }

    /**
     * The cache key selects which stored response cacheOrNet looks up; on success it follows the
     * same both-loaded gate as the network variants.
     */
    fun loadPosters() {
        cacheOrNet(ApiCache.LIST_SHARE_POSTER, {
            posters = it.data
            providePostersAndQrcode()
        })
    }
    fun listShareDoc() {
        cacheOrNet(ApiCache.LIST_SHARE_DOC, {
            inviteDoc = it.data
            providePostersAndQrcode()
        })
    }

    /**
     * Same as loadPosters, but always requests over the network without the cache.
     */
    fun loadPostersFromNet() {
        request(call = {
            ApiClient.retrofit().listSharePoster()
        }, success = {
            posters = it.data
            providePostersAndQrcode()
        })
    }

    fun listShareDocFromNet() {
        request(call = {
            ApiClient.retrofit().listShareDoc()
        }, success = {
            inviteDoc = it.data
            providePostersAndQrcode()
        })
    }


    /**
     * Every loader calls this, so the order of arrival does not matter: whichever of posters or
     * document lands second triggers the view update, and any later reload notifies again.
     */
    private fun providePostersAndQrcode() {
        if (posters != null
                && inviteDoc != null) {
            viewNotify {
                providePostersAndDoc(posters!!, inviteDoc!!)
            }
        }
    }

    fun shareRegisterUserPage(isRefresh: Boolean = true) {
        // A refresh restarts from page 1; without it, the request continues from the page after
        // the last one loaded.
        if (isRefresh) {
            current = 1
        }
        // hasMore compares the page number against the page count. With total 20 and size 10, the
        // division is exact, so page 1 has more and page 2 does not; otherwise the floor quotient
        // is passed through indexToHuman. Errors are shown only on refresh.
        request(call = {
            ApiClient.retrofit().shareRegisterUserPage(currentTimeString, current)
        }, success = {
            val hasMore = if (it.data.total % it.data.size == 0)
                it.data.current < it.data.total / it.data.size
            else it.data.current < (it.data.total / it.data.size).indexToHuman()
            val isFirst = it.data.current == 1
            current = it.data.current + 1
            viewNotify {
                provideInviteList(it.data.list, hasMore, isFirst, it.data.total)
            }
        })
    }

    fun shareWechat(title: String = "", content: String = "", bitmap: Bitmap?) {
        // Returns right after sharing, so the error toast appears only when the bitmap or the
        // activity is missing.
        bitmap?.let { itBitmap ->
            mvpActivity?.let {
                ShareHelper.withImage(it).image(itBitmap).shareToWechat()
                return
            }
        }
        viewNotify {
            toastShort(R.string.com_share_err)
        }
    }

    fun shareWechatMoments(title: String = "", content: String = "", bitmap: Bitmap?) {
        // Unlike shareWechat, a non-null bitmap always returns here, so with no activity nothing
        // is shared and no toast is shown.
        bitmap?.let { itBitmap ->
            mvpActivity?.let {
                ShareHelper.withImage(it).image(itBitmap).shareToWechatMoments()
            }
            return
        }
        viewNotify {
            toastShort(R.string.com_share_err)
        }
    }

    fun saveToAlbum(bitmap: Bitmap?, picName: String) {
        // Saving runs in a coroutine with the storage-permission title and text; the failure toast
        // appears only when the bitmap or the activity is null.
        bitmap?.let { itBitmap ->
            mvpActivity?.let {
                launch {
                    saveImgToGallery(it, itBitmap,
                            mvpActivity?.getString(R.string.permissions_storage_title),
                            mvpActivity?.getString(R.string.permissions_storage_content),
                            R.string.course_wechat_save_success)
                }
                return
            }
        }
        viewNotify {
            toastShort(R.string.com_save_album_err)
        }
    }
}

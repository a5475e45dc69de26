/*
 * A list adapter that turns share messages into data-bound rows. It also works out the text and
 * visibility values for each message. getView binds each MessageInfo and the adapter itself, as
 * the mUtils variable, to a reused or new row binding. loadThumbnail then sets a default icon and
 * asks for a bitmap, using the root view's tag to ignore results meant for a row that has since
 * been reused. clickReadMessageImg posts a read request. On success it marks the message read,
 * lowers the stored unread count, updates the badge and redraws the list. The message type picks
 * the wording: 28 is a due-date reminder, even types cancel a share, and odd types share a file.
 */
package com.lanmeto.personal.message

import android.content.Context
import android.databinding.DataBindingUtil
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.lanmeto.libcommon.bean.ANObjectItem
import com.lanmeto.libcommon.bean.MessageInfo
import com.lanmeto.libcommon.http.HttpHelper
import com.lanmeto.libcommon.network.retrofit.Resource
import com.lanmeto.libcommon.utils.BadgeUtil
import com.lanmeto.libcommon.utils.NetWorkCheckUtils
import com.lanmeto.libcommon.utils.PermissonUtil
import com.lanmeto.libcommon.utils.PublicStaticMethod
import com.lanmeto.libcommon.utils.SharedPreference
import com.lanmeto.libcommon.utils.TimeUtil
import com.lanmeto.libcommon.utils.ToastUtils
import com.lanmeto.libcommon.utils.ValuesUtil
import com.lanmeto.modulebase.cache.MessageCache
import com.lanmeto.personal.BR
import com.lanmeto.personal.R
import com.lanmeto.personal.databinding.ItemMessageAdapterBinding
import com.lanmeto.personal.global.requestbean.ReadMessageBean
import java.util.Date

/**
 * The adapter keeps the caller's list itself, so changes to it appear only after
 * notifyDataSetChanged.
 */
class ShareMessageAdapter(private val context: Context, private val messageInfos: ArrayList<MessageInfo>) : BaseAdapter() {

    override fun getCount(): Int {
        return messageInfos.size
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItem(position: Int): MessageInfo? {
        return messageInfos[position]
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val binding: ItemMessageAdapterBinding
        val view: View
        // A new row is inflated only when there is no view to recycle. A recycled view must carry
        // a binding made by DataBindingUtil, or the !! below throws.
        if (convertView == null) {
            binding = DataBindingUtil.inflate(LayoutInflater.from(parent?.context), R.layout.item_message_adapter, parent, false)
            view = binding.root
        } else {
            binding = DataBindingUtil.getBinding<ItemMessageAdapterBinding>(convertView)!!
            view = convertView
        }

        val messageInfo = messageInfos[position]
        binding.setVariable(BR.messageInfo,messageInfo)
        // The adapter is bound as a variable so the row can call its public helpers with the
        // current message.
        binding.setVariable(BR.mUtils,this@ShareMessageAdapter)

        // The thumbnail is loaded after the variables are set, so the icon it sets is applied to
        // the row already bound to this message.
        loadThumbnail(messageInfo, binding)
        return view
    }

    /** 获取文件缩略图 */
    private fun loadThumbnail(info: MessageInfo, binding: ItemMessageAdapterBinding) {
        //图标
        var drawable = ValuesUtil.getDrawableId(info.drawable)

        //本地路径
        val filePath: String = MessageCache.getInstance().buildPath(info.id, info.fileName)
        // The tag records which file this row now shows. If the row is reused for message B before
        // message A's bitmap arrives, the tag holds B's path, so A's bitmap is dropped.
        binding.root.tag = filePath
        val honorsItem = ANObjectItem()
        honorsItem.docid = info.gns
        honorsItem.docname = info.fileName
        honorsItem.mIsDirectory = info.isIsdir
        PublicStaticMethod.getThumbnailBitmap(context, honorsItem, filePath, 50, 150, 150, object : PublicStaticMethod.IGetThumbnailBitmapCallBack {
            override fun getSuccess(bitmap: Bitmap?) {
                try {
                    if (bitmap != null && binding.root.tag == filePath) {
                        // The captured drawable is reassigned too. If this callback runs inside
                        // getThumbnailBitmap, the setFileIcon call after it then shows the bitmap
                        // rather than the default icon.
                        drawable = BitmapDrawable(bitmap)
                        binding.setFileIcon(drawable)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            override fun getFailure() {
            }

        })
        // This sets the icon right away. With a late callback the row shows the default icon until
        // the bitmap replaces it.
        binding.setFileIcon(drawable)
    }

    /**
     * 获取分享消息时间
     */
    fun getShareTime(messageInfo:MessageInfo): String {
        // The stored time is divided by 1000 before being passed to Date, which takes
        // milliseconds. For example, 1,700,000,000,000,000 becomes 1,700,000,000,000 ms.
        return TimeUtil.getStandardTime(Date(messageInfo.time/1000))
    }

    /**
     * 获取非读消息个数
     */
    fun getUnReadSum(): Int {
        return SharedPreference.getInt("unread_message_num", 0)
    }

    /**
     * 标记消息已读
     */
    fun clickReadMessageImg(messageInfo: MessageInfo) {
        // When the network check fails, nothing is sent and the message stays unread.
        if (NetWorkCheckUtils.checkBeforeSendReq()) {
            val messageIds = ArrayList<String>()
            messageIds.add(0,messageInfo.id)
            HttpHelper.defaultBuilder().port(SharedPreference.getEacp()).build().postObject(ReadMessageBean(messageIds), object : HttpHelper.ResultCallback<String>() {
                override fun onResult(resource: Resource<String>) {
                    when (resource.status) {
                        Resource.Status.SUCCESS -> {
                            //读取成功后更新未读数和界面
                            messageInfo.isIsread=true
                            // The guard keeps the count from going below zero. The count is read
                            // again after the write, so 3 becomes 2 and the badge shows 2, while 0
                            // stays 0.
                            if (getUnReadSum() > 0){
                                SharedPreference.putInt("unread_message_num", getUnReadSum() - 1)
                            }
                            BadgeUtil.setBadgeCount(getUnReadSum())
                            // messageInfo is the same object held in the list, so redrawing shows
                            // its new read state.
                            notifyDataSetChanged()
                        }
                        Resource.Status.ERROR -> {
                            ToastUtils.showMessage(resource.exception.message)
                        }
                        Resource.Status.LOADING -> {}
                    }
                }
            })
        }
    }


    /**是否显示高保文件显示高保文件图标*/
    fun getIsShowHighLevelFile(): Int {
        return if (SharedPreference.getBoolean("institute707",false)) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

	/** 获取 消息 */
    fun getSenderName(item:MessageInfo): String {
        var contentStr = ""
        // A reminder adds one to the day interval between the message time and the due date. An
        // interval of 2 is shown as 3.
        if(item.type==28){
            contentStr = String.format(ValuesUtil.getString(R.string.message_remind_days_from_due_date),TimeUtil.getDaysInterval(item.time/1000,item.duedate/1000)+1)
        }else if (item.type % 2 == 0) {//偶数类型为取消共享,奇数类型为共享文件
            // The "user" accessor type uses the addressed-to-you wording with only the sender. Any
            // other type also names the accessor.
            if ("user" == item.accessortype) {
                contentStr = String.format(ValuesUtil.getString(R.string.send_to_you_cancle_share), item.senderName)
            } else {
                contentStr = String.format(ValuesUtil.getString(R.string.send_to_access_cancle_share), item.senderName, item.accessorname)
            }
        } else {
            if ("user" == item.accessortype) {
                contentStr = String.format(ValuesUtil.getString(R.string.send_to_you_share_file), item.senderName)
            } else {
                contentStr = String.format(ValuesUtil.getString(R.string.send_to_access_share_file), item.senderName, item.accessorname)
            }
        }
        return contentStr
    }

    /**是否显示拒绝权限*/
    fun getIsShowDenyPerm(item: MessageInfo): Int {
        var isShowPerm=View.GONE
        // Only types below 3 with a positive deny value show this. getDenyPerm uses the same test,
        // so the shown and empty cases match.
        if(item.type < 3&&item.denyvalue>0){
            isShowPerm=View.VISIBLE
        }
        return isShowPerm
    }

    /**拒绝权限内容*/
    fun getDenyPerm(item: MessageInfo):String{
        var permText =""
        if (item.type < 3&&item.denyvalue>0) {
            permText = String.format(ValuesUtil.getString(R.string.message_perm_refuse),PermissonUtil.getRefusePermStr(item.denyvalue,-1))
        }
        return permText
    }

    /**是否显示允许权限*/
    fun getIsShowAllowPerm(item: MessageInfo):Int{
        var isShowPerm=View.GONE
        // The row is shown for types 3 and up other than 28, or for lower types with a positive
        // allow value.
        if (item.type != 28&&(item.type >= 3||item.allowvalue>0)) {
            isShowPerm=View.VISIBLE
        }
        return isShowPerm
    }

    /**允许权限内容*/
    fun getAllowPerm(item: MessageInfo): String {
        var permText = ""
        if (item.type < 3&&item.allowvalue>0) {
            permText=String.format(ValuesUtil.getString(R.string.message_perm_allow), PermissonUtil.getAllowPermStr(item.allowvalue))
        } else if (item.type < 5) {//属主权限
            permText=String.format(ValuesUtil.getString(R.string.message_perm_allow),ValuesUtil.getString(R.string.inner_owner_perm))
        }
        return permText
    }

    /** 获取 权限有效期的信息 */
    fun getDeadline(item:MessageInfo): String {
        // This format string is used only in the forever branch, filled with the forever wording.
        var durationStr=ValuesUtil.getString(R.string.message_expiration_date)
        var dura=""
        if(item.type==28){
            durationStr=String.format(ValuesUtil.getString(R.string.message_expiration_date_to),TimeUtil.getStandardTime(Date(item.duedate/1000)))
        }else{
            // An end of -1 means no expiry. Any other end is divided by 1000 like the message time
            // and shown as a date.
            if(item.end == -1L){//永久有效
                dura=ValuesUtil.getString(R.string.inner_perm_date_forever)
                durationStr=String.format(durationStr,dura)
            }else{
                durationStr=String.format(ValuesUtil.getString(R.string.message_expiration_date_to),TimeUtil.getStandardTime(Date(item.end/1000)))
            }
        }
        return durationStr
    }
}

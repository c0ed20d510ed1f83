/*
 * Shows a dialog that loads a list of apps in the background each time it starts and lists each
 * app's name, description and icon, and tapping a row opens that app's store page. onStart passes
 * the dialog itself as the listener to a new AppInfoLoader. The listener callbacks then drive the
 * flow: the pre-request callback shows a splash progress dialog, and cancel, completion and error
 * each close it. Completion stores the list in the apps field, which the adapter reads on every
 * count, bind and click. onContentViewReady must run before completion, because completion uses
 * the emptyView it caches.
 */
package app.appinfo.dialog

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.LayoutAnimationController
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.engagement.AppInfoLoader
import app.engagement.AppInfoLoader.AppInfo
import app.engagement.AppInfoLoader.AppInfoListener
import app.engagement.SoundPlayer
import com.bumptech.glide.Glide

class AppInfoDialog(context: Context) : BaseDialog(context, R.layout.dialog_app_info), AppInfoListener{

    /**
     * Built lazily by showProgress and reused while set. dismissProgress nulls it, so the next
     * request builds a fresh one.
     */
    private var progressDialog: SplashDialog? = null
    /**
     * Null when the layout has no empty_view, and then completion leaves visibility alone.
     */
    private var emptyView: View? = null
    /**
     * Null until a request completes. The adapter treats null as zero rows.
     */
    private var apps: ArrayList<AppInfo>? = null

    init {
        setTitle(R.string.text_title_app_info)
    }

    /**
     * Each row fades in over 50 ms while it slides down over 100 ms from one row-height above its
     * place. The 0.5 delay starts each row half the set's duration after the previous row, so rows
     * cascade.
     */
    private fun createListAnimation(): LayoutAnimationController {
        val set = AnimationSet(true)

        var anim: Animation = AlphaAnimation(0.0f, 1.0f)
        anim.duration = 50
        set.addAnimation(anim)


        anim = TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                -1.0f, Animation.RELATIVE_TO_SELF, 0.0f)
        anim.duration = 100

        set.addAnimation(anim)
        return LayoutAnimationController(set, 0.5f)
    }

    /**
     * Tolerates having no progress dialog, so cancel, completion and error can all call it in any
     * order.
     */
    private fun dismissProgress() {
        progressDialog?.dismiss()
        progressDialog = null
    }

    /**
     * Runs on every completion and attaches a new adapter, so the list always reads the latest
     * apps.
     */
    private fun setupRecyclerView() {
        val recyclerView = findViewById<RecyclerView?>(R.id.list_view)
        recyclerView?.let { rv ->
            rv.layoutManager = LinearLayoutManager(context)
            rv.setHasFixedSize(true)
            rv.adapter = AppListAdapter()
            rv.layoutAnimation = createListAnimation()
        }
    }

    /**
     * Looks up the row's views once per inflated row, not on every bind.
     */
    private class AppViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val iconView = itemView.findViewById<ImageView?>(R.id.images_icon)
        private val nameView = itemView.findViewById<TextView>(R.id.text_title)
        private val descView = itemView.findViewById<TextView>(R.id.text_desc)


        fun getImageIcon(): ImageView? = iconView

        fun getTextDesc(): TextView? = descView

        fun getTextName(): TextView? = nameView
   }

    /**
     * Inner class, so it reads the dialog's apps and context directly. It is also the one click
     * listener shared by every row.
     */
    private inner class AppListAdapter : RecyclerView.Adapter<AppViewHolder>(), View.OnClickListener {

        private fun marketUri(packageName: String): String {
            return "market://details?id=" + packageName
        }

        private fun webUrl(packageName: String): String {
            return "https://play.google.com/store/apps/details?id=" + packageName
        }

        /**
         * A null or empty package name does nothing. It tries the market URI first, and only when
         * no activity handles that URI does it open the https page.
         */
        private fun openStore(context: Context, packageName: String?) {
            if (packageName != null && packageName.isNotEmpty()) {
                try {
                    val uri = Uri.parse(marketUri(packageName))
                    context.startActivity(Intent(Intent.ACTION_VIEW, uri))
                } catch (e: ActivityNotFoundException) {
                    // No store app installed: open the store page in a browser instead
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(webUrl(packageName)))
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(intent)
                }

            }
        }

        private fun clearHolder(holder: AppViewHolder) {
            holder.getTextName()?.text = ""
            holder.getTextDesc()?.text = ""
        }

        /**
         * Zero before any request has completed.
         */
        override fun getItemCount(): Int = apps?.size ?: 0

        /**
         * A null name or description is written as an empty string, so a recycled row never keeps
         * the previous app's text. When there is no list or no entry at this position, the code
         * falls through to clearHolder.
         */
        override fun onBindViewHolder(holder: AppViewHolder, position: Int) {
            apps?.let {
                val app = it[position]
                if (app != null) {
                    // Stores the bound position so that onClick can find the app for this row.
                    holder.itemView.tag = position
                    if (app.name != null) {
                        holder.getTextName()?.text = app.name
                    } else {
                        holder.getTextName()?.text = ""
                    }
                    if (app.description != null) {
                        holder.getTextDesc()?.text = app.description
                    } else {
                        holder.getTextDesc()?.text = ""
                    }
                    if (holder.getImageIcon()?.let { imageView ->
                        Glide.with(context).load(app.iconURL).into(imageView)
                    } != null) {
                        return
                    }
                }
            }
            clearHolder(holder)
        }

        override fun onClick(v: View) {
            // The tag must be an Int in 0 until itemCount. For example, with 3 apps only tags 0 to
            // 2 act, so an unbound row is ignored.
            val position = v.tag as? Int
            if (position != null && position >= 0 && position < itemCount) {
                apps?.let {
                    val app = it[position]
                    if (app != null) {
                        openStore(context, app.packageName)
                    }
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder {
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_view_app_info, parent, false)
            view.setOnClickListener(this)
            return AppViewHolder(view)
        }

        /**
         * Compares each app's stored installedVersionCode with the value the package manager
         * reports now. If any app differs, for example an update from 3 to 4, it triggers one full
         * refresh. If none differ, it triggers no refresh.
         */
        fun updateInstalledVersion() {
            var someUpdated = false
            apps?.let {
                val count = it.size
                if (count > 0) {
                    val packageManager = context.packageManager
                    for (i in 0 until count) {
                        val info = it[i]
                        val versionCode = AppInfoLoader.getPackageVersionCode(packageManager, info.packageName)
                        if (versionCode != info.installedVersionCode) {
                            info.installedVersionCode = versionCode
                            someUpdated = true
                        }
                    }
                }
            }
            if (someUpdated) {
                super.notifyDataSetChanged()
            }
        }
    }

    /**
     * The alert has a single close button, which dismisses the alert and plays the click sound.
     */
    private fun showDialog(message: Int) {
        ConfirmDialog(context, R.string.text_title_alert, message, R.string.text_dlg_close) { dlg, _ ->
            dlg.dismiss()
            SoundPlayer.getInstance().playButtonClick()
        }.show()
    }

    /**
     * Shows the existing progress dialog again if there is one. Cancelling it dismisses it but
     * leaves the field set.
     */
    private fun showProgress() {
        if (progressDialog == null) {
            val progress = SplashDialog(context)
            progress.setOnCancelListener { dialog ->
                dialog.dismiss()
                progress.dismiss()
            }
            progressDialog = progress
        }
        progressDialog?.show()
    }

    override fun onContentViewReady(savedInstanceState: Bundle?, contentView: View?) {
        // The empty view stays hidden until a completed request shows it.
        val emptyView = findViewById<View?>(R.id.empty_view)
        if (emptyView != null) {
            emptyView.visibility = View.GONE
        }
        this.emptyView = emptyView
    }

    override fun onAppInfoManagerPreRequest() {
        showProgress()
    }

    override fun onAppInfoManagerRequestCancelled() {
        dismissProgress()
    }

    override fun onAppInfoManagerRequestCompleted(apps: ArrayList<AppInfo>) {
        // The list is stored before setupRecyclerView so that the new adapter counts it.
        this.apps = apps
        dismissProgress()
        setupRecyclerView()
        // The empty view is shown only when the completed request lists no apps.
        emptyView?.visibility = if (apps.isEmpty()) View.VISIBLE else View.GONE
    }

    override fun onAppInfoManagerRequestError() {
        dismissProgress()
        // The progress dialog closes before the alert appears, so the two dialogs never stack.
        showDialog(R.string.text_dlg_app_info)
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so reopening the dialog reloads the list.
        AppInfoLoader(context).loadAsync(this)
    }
}

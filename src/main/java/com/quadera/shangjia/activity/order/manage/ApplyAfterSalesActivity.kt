/*
 * Collects an after-sales request for one order: a type picked from a bottom dialog, a remark, and
 * up to three camera photos. Captured photos are written to the external cache, compressed, kept
 * in photoFiles and shown in a three-column grid. While there are fewer than three photos, the
 * grid's last cell is an add tile. On commit the photos are uploaded concurrently with a fetched
 * Qiniu token, and their URLs go to ServerApi.applyAfterSales. On success the order detail page is
 * notified and the review page opens; photo files are deleted when removed or when the activity is
 * destroyed.
 */
package com.quadera.shangjia.activity.order.manage

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.lifecycle.BottomDialog
import app.net.request.ServerApi
import app.pay.QiniuUploader
import app.util.CameraBlockedToast
import app.util.CameraDeniedToast
import app.util.DismissAction
import app.util.bundles
import app.util.callbacks
import app.util.compressImageFile
import app.util.toast
import com.quadera.lib.activity.StaticActivity
import com.quadera.shangjia.R
import com.quadera.shangjia.adapter.ViewHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.util.PermissionHelper
import java.io.File

class ApplyAfterSalesActivity : StaticActivity() {

    /**
     * Read lazily from the launching intent; it is an empty string when the extra is absent, and
     * that value is sent as is in the request.
     */
    private val orderCode: String by lazy {
        intent.getStringExtra("orderCode") ?: ""
    }

    override fun getTitleText(): String {
        return ""
    }

    override fun getMainLayoutId(): Int {
        return R.layout.activity_apply_after_sales
    }

    override fun initViews() {
        findViewById<LinearLayout>(R.id.UI_ChooseType).setOnClickListener(this)
        findViewById<Button>(R.id.UI_Commit).setOnClickListener(this)

        findViewById<EditText>(R.id.UI_Type).setOnClickListener(this)
        findViewById<AppCompatEditText>(R.id.UI_RemarkContent).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // The counter is only refreshed for non-blank text, so clearing the field leaves
                // the previous count shown.
                if (!s.isNullOrBlank()) {
                    findViewById<TextView>(R.id.UI_Length).text = "${s.length}/100"
                }

            }

        })
        setupPhotoGrid()
    }

    /**
     * Target file of the capture in progress; takePhoto sets it and onActivityResult reads it to
     * know which file the camera wrote.
     */
    var photoFile: File? = null

    var afterSalesType: String? = null
    var remark: String? = null

    /**
     * Compressed photos in display order; grid positions map directly onto these indexes.
     */
    val photoFiles = arrayListOf<File>()

    /**
     * Matched in onActivityResult to recognise the camera result among other results.
     */
    val captureRequestCode = 0x67


    /**
     * The index is the position captured at bind time; the full notifyDataSetChanged rebinds every
     * cell, so the remaining delete buttons get their new indexes.
     */
    private fun deletePhoto(index: Int) {
        photoFiles[index].delete()
        photoFiles.removeAt(index)
        findViewById<RecyclerView>(R.id.UI_PhotoRv).adapter?.notifyDataSetChanged()
    }

    private fun setupPhotoGrid() {
        val recyclerView = findViewById<RecyclerView>(R.id.UI_PhotoRv)
        recyclerView.layoutManager = GridLayoutManager(this, 3)
        recyclerView.adapter = object : RecyclerView.Adapter<ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
                return ViewHolder(
                    layoutInflater.inflate(
                        R.layout.item_photo, parent, false
                    )
                )
            }

            // With 2 photos this returns 3 (two photos plus the add tile); with 3 photos it also
            // returns 3, so the add tile disappears at the limit.
            override fun getItemCount(): Int {
                val size = photoFiles.size
                return if (size < 3) size + 1
                else size;
            }

            override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                val itemView = holder.view

                // A position equal to the photo count is the extra add tile, which only exists
                // while there are fewer than three photos.
                if (photoFiles.size == position) {
                    itemView.findViewById<ImageView>(R.id.UI_Del).visibility = View.GONE
                    itemView.findViewById<ImageView>(R.id.UI_Image)
                        .setImageResource(R.drawable.ic_img_add)
                    // Listeners are reset in both branches because holders are recycled between
                    // photo cells and the add tile; a stale listener would fire the wrong action.
                    itemView.findViewById<ImageView>(R.id.UI_Del).setOnClickListener(null)

                    itemView.setOnClickListener {
                        requestCameraPermission()
                    }
                } else {
                    itemView.findViewById<ImageView>(R.id.UI_Del).visibility = View.VISIBLE
                    itemView.findViewById<ImageView>(R.id.UI_Image)
                        .setImageURI(Uri.fromFile(photoFiles[position]))
                    itemView.setOnClickListener(null)
                    itemView.findViewById<ImageView>(R.id.UI_Del)
                        .setOnClickListener { deletePhoto(position) }
                }
            }

        }
    }

    /**
     *  发起申请售后
     * */
    private suspend fun submitApply(imageUrls: List<String>?): Unit {
        // Both values are asserted non-null; onCommit assigns remark and checks both before it
        // calls this.
        val result =
            ServerApi.applyAfterSales(
                orderCode,
                afterSalesType!!,
                remark!!,
                imageUrls,
                false
            )

        if (result.isSuccess) {
            // Hand a bundle to the order detail page's callback, or keep it for that page
            GlobalScope.launch {
                // An empty bundle is handed straight to the callback registered under
                // OrderDetailActivity's class name. Otherwise it is stored in bundles only when
                // callbacks holds that key with a null value and the bundle differs from the
                // stored one.
                val bundle = Bundle()
                val name = OrderDetailActivity::class.java.name
                val callback = callbacks[name]
                if (callback != null) {
                    callback.onBundle(bundle)
                } else if (bundle != bundles[name] && callbacks.containsKey(name)) {
                    bundles[name] = bundle
                }
            }

            // Opens the review page for the same order code, then finishes so that Back does not
            // return to the filled form.
            val intent = Intent(this, ReviewAfterSalesActivity::class.java)
            intent.putExtra("orderCode", orderCode)
            startActivity(intent)

            finish()
        }
    }


    /**
     * Each option stores type code "1" or "2" in afterSalesType; onCommit checks it and
     * submitApply sends it.
     */
    private fun showTypeDialog() {
        BottomDialog(this).apply {
            setContentView(R.layout.dialog_after_sales_type)
            findViewById<TextView>(R.id.UI_ServiceFreight)
                .setOnClickListener {
                    afterSalesType = "1"
                    this@ApplyAfterSalesActivity.findViewById<EditText>(R.id.UI_Type).setText("")
                    dismiss()
                }

            findViewById<TextView>(R.id.UI_ServiceCompensation)
                .setOnClickListener {
                    afterSalesType = "2"
                    this@ApplyAfterSalesActivity.findViewById<EditText>(R.id.UI_Type).setText("")
                    dismiss()
                }

            findViewById<ImageView>(R.id.UI_Cancel)
                .setOnClickListener {
                    dismiss()
                }

            show()
        }
    }

    private fun onCommit() {
        val remarkView = findViewById<AppCompatEditText>(R.id.UI_RemarkContent)
        // The remark is read at commit time rather than on each edit, so it matches the field's
        // text at the moment of the tap.
        this.remark = remarkView.text.toString()

        if (afterSalesType.isNullOrBlank()) {
            toast("请选择售后类型")
            return;
        }

        if (remark.isNullOrBlank()) {
            toast("")
            return;
        }

        // With no photos the request is sent at once; otherwise an upload token is fetched first,
        // and a null token ends the attempt with no request.
        launch {
            showLoadingDialog()
            if (photoFiles.isEmpty()) {
                submitApply(null)
                dismissLoadingDialog()
                return@launch
            }

            val bean = QiniuUploader.fetchToken(this@ApplyAfterSalesActivity)

            if (bean == null) {
                dismissLoadingDialog()
                return@launch
            }

            // One async upload is started per photo, all running together; awaitAll keeps list
            // order, so the URLs line up with photoFiles.
            val uploads =
                photoFiles.map(transform = { data -> async { QiniuUploader.uploadFile(bean, data) } })

            // The results are awaited in order, and any null result means nothing is submitted.
            val isAllSuccess = uploads.all { it.await() != null }

            if (isAllSuccess) {
                // The cast holds because every result was just checked to be non-null.
                val urls = uploads.awaitAll() as List<String>
                submitApply(urls)
            } else {
                toast("")
            }
            dismissLoadingDialog()
        }
    }

    /**
     * A grant leads to takePhoto; denied and blocked outcomes show the matching camera toasts.
     */
    private fun requestCameraPermission() {

        val onDenied = CameraDeniedToast(this, null)

        val onBlocked = CameraBlockedToast(this, null)

        PermissionHelper.request(
            this,
            arrayOf(),
            DismissAction,
            onDenied,
            onBlocked
        ) {
            takePhoto()
        }
    }

    private fun takePhoto() {
        val file = File(externalCacheDir, "${System.currentTimeMillis()}.jpg")
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

        val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            FileProvider.getUriForFile(this, "$packageName.provider", file)
        } else {
            Uri.fromFile(file)
        }

        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
        startActivityForResult(intent, captureRequestCode)
        // The result arrives later through onActivityResult, which reads this field.
        photoFile = file
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled captures and other request codes are ignored, and the next capture overwrites
        // photoFile.
        if (requestCode == captureRequestCode && resultCode == RESULT_OK) {
            val file = photoFile
            if (file != null) {
                launch {
                    showLoadingDialog()
                    // Compression and the list add both run on the IO dispatcher; the grid is
                    // refreshed only after both finish.
                    withContext(Dispatchers.IO) {
                        file.compressImageFile(524288)
                        photoFiles.add(file)
                    }

                    dismissLoadingDialog()
                    findViewById<RecyclerView>(R.id.UI_PhotoRv)?.adapter?.notifyDataSetChanged()
                }
            }
        }
    }


    override fun onClick(v: View?) {
        super.onClick(v)

        // Tapping either the type field or its row opens the same dialog.
        if (v == findViewById<EditText>(R.id.UI_Type)) {
            showTypeDialog()
        } else if (v == findViewById<LinearLayout>(R.id.UI_ChooseType)) {
            showTypeDialog()
        } else if (v == findViewById<Button>(R.id.UI_Commit)) {
            onCommit()
        }
    }


    override fun onDestroy() {
        // Every captured file is removed from the cache when the screen is destroyed, including
        // after a successful submit.
        photoFiles.forEach { it.delete() }
        super.onDestroy()
    }
}

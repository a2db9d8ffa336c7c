/*
 * Shows attachments as square thumbnails, five to a row, each loaded from a local path or from the
 * upload folder, with a download address as the remote source. One delete-mode flag is shared by
 * every cell. A long press on any image turns it on, which shows the delete button on all cells,
 * and a tap on any image while it is on turns it off instead of opening the file. Listeners keep
 * the position they were bound with and rely on notifyDataSetChanged to rebind after each list
 * change. The delete button removes local attachments from the list only. delete asks the server
 * to remove a file and drops the row once the server answers with ret 0.
 */
package adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import beans.AttachmentDeleteParam;
import beans.MyResponse;
import beans.RequestParameter;

import com.litesuits.http.LiteHttpClient;
import com.litesuits.http.async.HttpAsyncExecutor;
import com.litesuits.http.data.HttpStatus;
import com.litesuits.http.data.NameValuePair;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.request.Request;
import com.litesuits.http.request.content.JsonBody;
import com.litesuits.http.response.Response;
import com.litesuits.http.response.handler.HttpResponseHandler;
import com.cytano.MyApplication;
import com.cytano.R;
import com.cytano.loadimg.ImageLoader;

import java.io.File;
import java.util.ArrayList;

import utils.Constant;
import utils.L;
import utils.OperateFile;
import utils.ToastUtils;
import utils.file.AttachmentInfo;

/**
 * 附件列表的适配器
 */
public class FileListAdapter extends BaseAdapter {

    /**
     * Held by reference, so addItem and the removals change the caller's list as well.
     */
    private ArrayList<AttachmentInfo> mList;
    /**
     * Side length in pixels of each square cell, computed once in the constructor.
     */
    private int mWidth;
    private Activity contenxt;// 上下文

    public boolean isDeteleMode() {
        return isDeteleMode;
    }

    public void setDeteleMode(boolean isDeteleMode) {
        this.isDeteleMode = isDeteleMode;
    }

    /**
     * Read by getView to show or hide every delete button. It is changed by the long press, by a
     * tap on an image, and when the last item is removed.
     */
    private boolean isDeteleMode;// 是否为删除模式

    public FileListAdapter(Activity context, ArrayList<AttachmentInfo> list) {
        contenxt = context;
        mList = list;
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        // Takes 30 dp of horizontal space off before splitting the width. For example, 1080 px at
        // density 3 gives 1080 - 90 = 990, so each cell is 198 px.
        int h = (int) (30.0f * displayMetrics.density);
        width = width - h;
        mWidth = width / 5;// 1行放5个
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when items are removed.
        return position;
    }

    /**
     * 动态为适配器添加数据
     * @param attachmentInfo
     */
    public void addItem(AttachmentInfo attachmentInfo) {
        mList.add(attachmentInfo);
        // Redraws at once so the new attachment appears as the last cell.
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(contenxt).inflate(R.layout.file_list_item, null);
            // Forces the inflated cell to the square size. This is set only when the view is first
            // created, and recycled views keep it.
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(mWidth, mWidth);
            convertView.setLayoutParams(layoutParams);
            holder.imageView = (ImageView) convertView.findViewById(R.id.image);
            holder.delteBtn = (ImageView) convertView.findViewById(R.id.deleteBtn);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        //点击事件，一个为删除按钮的，一个为图片的，另有图片的长按事件
        holder.imageView.setOnLongClickListener(new LongClickListner(position));
        holder.imageView.setOnClickListener(new ClickListener(position));
        holder.delteBtn.setOnClickListener(new ClickListener(position));

        AttachmentInfo attachmentInfo = mList.get(position);
        // Reset on every bind so recycled cells follow the current mode.
        holder.delteBtn.setVisibility(isDeteleMode() ? View.VISIBLE : View.GONE);
        //加载本地图片和网络图片
        if (attachmentInfo.isLocalFile()) {
            ImageLoader.loadBitmap(contenxt, attachmentInfo.getLocalPath(), holder.imageView, "http://www.server.example/files.do?method=download&fileId=" + attachmentInfo.getId(), attachmentInfo.isLocalFile());
        } else {
            ImageLoader.loadBitmap(contenxt, Constant.UPLOAD_DIR + attachmentInfo.getFileName(), holder.imageView, "http://www.server.example/files.do?method=download&fileId=" + attachmentInfo.getId(), attachmentInfo.isLocalFile());
        }
        MyApplication.changFonts(convertView, contenxt);
        return convertView;
    }

    public class ViewHolder {
        public ImageView imageView;
        public ImageView delteBtn;
    }

    /**
     * 图片的点击事件
     */
    private class ClickListener implements View.OnClickListener {
        /**
         * Captured at bind time, so it matches the list only until the list changes and the grid
         * rebinds.
         */
        private int position;

        public ClickListener(int position) {
            super();
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            File file = null;
            // One listener class serves both the image and the delete button, which are told apart
            // by the clicked view's id.
            switch (v.getId()) {
                case R.id.image:
                    if (FileListAdapter.this.isDeteleMode) {// 如果图片是删除模式的话
                        FileListAdapter.this.isDeteleMode = false;
                        FileListAdapter.this.notifyDataSetChanged();// 就更新图片从新加载数据，并且消除删除模式
                    } else {
                        AttachmentInfo attachmentInfo = mList.get(position);// 判断如果图片不是删除模式的话
                        if (attachmentInfo.isLocalFile()) {// 如果是本地图片就展示本地图片
                            file = new File(attachmentInfo.getLocalPath());
                        } else {// 不是就展示从网络下载的文件
                            file = new File(Constant.UPLOAD_DIR + attachmentInfo.getFileName());
                        }
                        OperateFile.openFile(file, contenxt);// 加载出来
                    }
                    break;
                case R.id.deleteBtn:// 是否删除按钮被点击了
                    AttachmentInfo attachmentInfo = mList.get(position);
                    if (attachmentInfo.isLocalFile()) {
                        // Only the in-memory list changes here and no request is sent. Emptying
                        // the list also leaves delete mode, so an item added later does not show
                        // its button.
                        mList.remove(position);
                        if (mList.size() == 0) {
                            setDeteleMode(false);
                        }
                        notifyDataSetChanged();
                    } else {
                        ToastUtils.showToast(contenxt, "远程附件不能删除");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 图片的长按事件
     */
    private class LongClickListner implements View.OnLongClickListener {
        private int position;

        public LongClickListner(int position) {
            super();
            this.position = position;
        }

        @Override
        public boolean onLongClick(View v) {
            // Enters delete mode whichever image was pressed. It returns true so the press is
            // consumed and no click follows it.
            setDeteleMode(true);// 设置为删除模式
            notifyDataSetChanged();// 更新界面
            return true;
        }
    }

    /**
     * 删除文件的接口
     */
    private void delete(final int position) {
        // The dialog is shown before the request and dismissed in both callbacks, whatever the
        // outcome.
        final ProgressDialog dialog = new ProgressDialog(contenxt);
        dialog.show();
        Request req = new Request("http://www.server.example/removeServiceFile.do");

        // The JSON body carries only the file name of the item at the given position.
        req.setHttpBody(new JsonBody(new RequestParameter(new AttachmentDeleteParam(mList.get(position)
                .getFileName()))));
        HttpAsyncExecutor asyncExcutor = HttpAsyncExecutor.newInstance(LiteHttpClient.newApacheHttpClient(contenxt));
        asyncExcutor.execute(req, new HttpResponseHandler() {

            @Override
            protected void onSuccess(Response res, HttpStatus status, NameValuePair[] headers) {
                L.e("onSuccess()");

                dialog.dismiss();
                MyResponse.ApiResult api = res.getObject(MyResponse.ApiResult.class);
                if (api != null) {
                    L.e(api.toString());
                }
                // The row is dropped only when a result parses and its ret is 0. Any other answer
                // leaves the list unchanged and shows no message.
                if (api != null && api.ret == 0) {
                    mList.remove(position);
                    notifyDataSetChanged();
                }
            }

            @Override
            protected void onFailure(Response res, HttpException e) {
                L.e("onFailure()");
                dialog.dismiss();
                // A failure shows a generic message and keeps the row.
                ToastUtils.showToast(contenxt, R.string.fail);
            }
        });
    }

}

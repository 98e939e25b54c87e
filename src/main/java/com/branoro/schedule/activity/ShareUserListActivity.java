/*
 * Lists the users involved in schedule sharing for the current user, in one of two modes read from
 * the intent: users this user shares with, or users who share with this user. onCreate reads the
 * mode and uid, wires the adapter, then loads through getData, whose result goes to updateList;
 * pull-to-refresh repeats that load. In the first mode, deletions go through cancelUserShare, and
 * new users come from a contact chooser whose uids go to shareToUsers; the clickAddShareUser flag
 * decides whether a successful share reloads the list. Requests run on io threads, answer on the
 * main thread and are registered with addDisposable.
 */
package com.branoro.schedule.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.branoro.common.sdk.util.URL;
import com.branoro.commonui.CommonApplication;
import com.branoro.schedule.R;
import com.branoro.schedule.R2;
import com.branoro.schedule.adapter.UserAdapter;
import com.branoro.schedule.bean.ScheduleBeanNew;
import com.branoro.schedule.model.User;
import com.branoro.schedule.rest.result.BaseResult;
import com.branoro.schedule.rest.result.ShareUserListResult;
import com.branoro.schedule.widget.itemtouch.ItemTouchHelperExtension;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class ShareUserListActivity extends MdBaseActivity {
  /**
   * Intent extra that holds the mode; when the extra is absent, the mode falls back to
   * TYPE_MY_SHARE.
   */
  public static final String EXTRA_TYPE = "type";
  public static final int TYPE_MY_SHARE = 0;
  public static final int TYPE_SHARE_TO_ME = 1;
  /**
   * Request code for the contact chooser, checked again in onActivityResult.
   */
  public static final int REQUEST_CODE = 1000;

  @BindView(R2.id.refresh_layout) PullToRefreshRecyclerView refreshLayout;
  @BindView(R2.id.empty_layout) View emptyLayout;

  ScheduleBeanNew scheduleBeanNew;

  private RecyclerView mRecyclerView;
  private UserAdapter mAdapter;
  private int type;
  private String mUserId;
  /**
   * Set when the add menu item starts a share, and cleared once that share succeeds or errors. A
   * successful share reloads the list only while this flag is set.
   */
  private boolean clickAddShareUser = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_share_user_list);
    ButterKnife.bind(this);
    getExtras();
    injectView();
    afterViews();
  }

  private void getExtras() {
    type = getIntent().getIntExtra(EXTRA_TYPE, TYPE_MY_SHARE);
    // This uid is the owner passed in every request below, taken from the application's current
    // user.
    mUserId = ((CommonApplication) context.getApplicationContext()).getMcUser().getUid();
  }

  private void injectView() {
    // The adapter and layout manager go on the inner RecyclerView wrapped by the pull-to-refresh
    // layout, not on the layout itself.
    mRecyclerView = refreshLayout.getRefreshableView();
  }

  private void afterViews() {
    scheduleBeanNew = ScheduleBeanNew.getInstance();
    getCustomActionBar().setTitle(getString(
        type == TYPE_MY_SHARE ? R.string.share_my_schedule : R.string.view_others_schedule
    ));

    mAdapter = new UserAdapter(this, type);
    mAdapter.setOnDeleteListener(new UserAdapter.OnDeleteListener() {
      @Override
      public void onDelete(int position, User user) {
        //删除人员
        cancelUserShare(position, user.getUserId());
      }
    });

    mAdapter.setOnItemClickListener(new UserAdapter.OnItemClickListener() {
      @Override
      public void onItemClick(User user) {
        // In the shares-with-me mode, a tap opens that user's schedules, passing the uid and
        // display name; in the other mode, a tap shares with that single user.
        if (type == TYPE_SHARE_TO_ME) {
          Intent intent = new Intent(context, ScheduleActivity.class);
          intent.putExtra("uid", user.getUserId());
          intent.putExtra("userName", user.getCn());
          startActivity(intent);
        } else {
          shareToUsers(user.getUserId());
        }
      }
    });

    mRecyclerView.setAdapter(mAdapter);
    mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
    mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

    // Touch handling for rows is attached only in my-share mode; the other mode gets none.
    if (type == TYPE_MY_SHARE) {
      mCallback = new UserAdapter.ItemTouchHelperCallback();
      mItemTouchHelper = new ItemTouchHelperExtension(mCallback);
      mItemTouchHelper.attachToRecyclerView(mRecyclerView);
    }

    refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
      @Override
      public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
        getData();
      }
    });
    // Only this first load shows the loading indicator; later pull-to-refresh loads call getData
    // directly and rely on the refresh header.
    showLoading();
    getData();
  }

  ////////////////////////////网络请求//////////////////////////////////////
  private void getData() {
    // The two branches differ only in which list endpoint they call. On failure, both just stop
    // the indicators and leave the current rows as they are.
    if (type == TYPE_MY_SHARE) {
      addDisposable(scheduleBeanNew.getRestClient()
          .getMyShareUserList(mUserId)
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new Consumer<ShareUserListResult>() {
            @Override
            public void accept(ShareUserListResult result) throws Exception {
              hideLoading();
              updateList(result);
            }
          }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
              hideLoading();
              refreshLayout.onRefreshComplete();
            }
          }));
    } else {
      addDisposable(scheduleBeanNew.getRestClient()
          .getShareMeUserList(mUserId)
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new Consumer<ShareUserListResult>() {
            @Override
            public void accept(ShareUserListResult result) throws Exception {
              hideLoading();
              updateList(result);
            }
          }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
              hideLoading();
              refreshLayout.onRefreshComplete();
            }
          }));
    }
  }

  private void updateList(ShareUserListResult result) {
    // The refresh header is stopped first, so it ends even when the result is null or reports
    // failure.
    refreshLayout.onRefreshComplete();
    if (result != null) {
      if (result.isSuccess()) {
        // The empty view shows when the data, its user list or the list contents are missing; the
        // adapter is given the new list either way, or null when the data is missing.
        if (result.getData() == null || result.getData().getUsers() == null ||
            result.getData().getUsers().isEmpty()) {
          emptyLayout.setVisibility(View.VISIBLE);
        } else {
          emptyLayout.setVisibility(View.GONE);
        }
        mAdapter.setUserList(result.getData() != null ? result.getData().getUsers() : null);
      } else {
        // A failed result only shows the server message; the rows and the empty view stay
        // unchanged.
        Toast.makeText(getApplicationContext(), result.getMsg(), Toast.LENGTH_SHORT).show();
      }
    }
  }

  /**
   * The position is final so the callback can remove that adapter row, which it does only after
   * the server reports success. Errors are ignored, so the row stays.
   */
  private void cancelUserShare(final int position, String shareUserId) {
    addDisposable(scheduleBeanNew.getRestClient()
        .cancelUserShare(mUserId, shareUserId)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<BaseResult>() {
          @Override
          public void accept(BaseResult result) throws Exception {
            if (result != null) {
              if (result.isSuccess()) {
                updateDelete(position);
              } else {
                Toast.makeText(getApplicationContext(), result.getMsg(), Toast.LENGTH_SHORT).show();
              }
            }
          }
        }, new Consumer<Throwable>() {
          @Override
          public void accept(Throwable throwable) throws Exception {
          }
        }));
  }

  private void updateDelete(int position) {
    mAdapter.doDelete(position);
  }

  public ItemTouchHelperExtension.Callback mCallback;
  public ItemTouchHelperExtension mItemTouchHelper;

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_share_schedule, menu);
    MenuItem add = menu.findItem(R.id.action_add);
    // The add action is offered only in my-share mode, so only that mode can reach addShareUser.
    add.setVisible(type == TYPE_MY_SHARE);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.action_add) {
      // Setting the flag before launching the chooser makes a later successful share reload the
      // list.
      clickAddShareUser = true;
      addShareUser();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * 新增共享用户
   */
  private void addShareUser() {
    // The chooser is reached through an action string built from the package name, with isSingle
    // set to false.
    Intent intent = new Intent(URL.APP_PACKAGE_NAME + ".ContactChooserActivity");
    intent.putExtra("isChoonse", true);
    intent.putExtra("isSingle", false);
    startActivityForResult(intent, REQUEST_CODE);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE) {
      String[] uids = data.getStringArrayExtra("uids");
      if (uids != null && uids.length > 0) {
        // Joins the chosen uids with commas: {"u1","u2","u3"} becomes "u1,u2,u3", and a single uid
        // gets no comma.
        StringBuilder builder = new StringBuilder();
        builder.append(uids[0]);
        for (int i = 1; i < uids.length; i++) {
          builder.append(",");
          builder.append(uids[i]);
        }
        shareToUsers(builder.toString());
      }
      // A matching result is consumed here even when no uids come back, so super never sees it.
      return;
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  private void shareToUsers(String shareUserIds) {
    addDisposable(scheduleBeanNew.getRestClient()
        .shareUser(mUserId, shareUserIds)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<BaseResult>() {
          @Override
          public void accept(BaseResult result) throws Exception {
            handleShareResult(result);
          }
        }, new Consumer<Throwable>() {
          @Override
          public void accept(Throwable throwable) throws Exception {
            // An error only clears the flag; no message is shown.
            clickAddShareUser = false;
          }
        }));
  }

  private void handleShareResult(BaseResult result) {
    if (result != null) {
      // A success reloads the list only for shares started from the add menu. A success from an
      // item tap, like any failure, falls to the else branch and only toasts the server message.
      if (result.isSuccess() && clickAddShareUser) {
        clickAddShareUser = false;
        showLoading();
        getData();
      } else {
        Toast.makeText(getApplicationContext(), result.getMsg(), Toast.LENGTH_SHORT).show();
      }
    }
  }
}

/*
 * Tests for writing fashion posts with pictures from the camera or from the album flow. Camera
 * pictures arrive as a bitmap in the capture result's "data" extra. In the album flow,
 * PhotoClassActivity lists MediaStore albums and PhotoActivity picks pictures, and each screen's
 * result is handed back by hand to the activity that started it. Saved posts are then found in the
 * fashion feed. Posts made directly on the service through create and attach test how the feed and
 * ImagePreviewActivity show their pictures. Limits on picture count and text length are checked
 * through toast texts and the picture counter label.
 */
package com.torbelor.fashion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.torbelor.App;
import com.torbelor.home.HomeActivity;
import com.torbelor.home.HomeTestBase;
import com.torbelor.home.R;
import com.torbelor.myphoto.PhotoActivity;
import com.torbelor.myphoto.PhotoClass;
import com.torbelor.myphoto.PhotoClassActivity;
import com.torbelor.myphoto.PhotoModel;

public class ArticleWriteTest extends FashionTestBase {

	@Test
	public void postWithTwoAlbumPicturesShowsInFeedWithBoth() throws Exception {
		// Three pictures in DCIM and one in Pictures, so the album list shows two albums with DCIM
		// first as "DCIM (3)".
		photoLibrary("DCIM", "DCIM", "DCIM", "Pictures");
		signUp();
		ActivityController<HomeActivity> home = openFashion();
		home.get().more(null);
		ArticleWriteActivity write = next(home, ArticleWriteActivity.class);
		write.addpic(null);
		popup().getContentView().findViewById(R.id.home_btn_pick_photo).performClick();
		// The request intent is kept so the album screen's result can be delivered back to write
		// against it later.
		Intent toAlbums = shadowOf(write).peekNextStartedActivityForResult().intent;

		PhotoClassActivity albums = next(write, PhotoClassActivity.class);
		ListView albumList = albums.findViewById(R.id.photoclass_listview);
		waitFor(() -> albumList.getAdapter() != null);
		assertEquals(2, albumList.getAdapter().getCount());
		assertEquals("DCIM (3)", albumList.getAdapter().getItem(0));
		albumList.performItemClick(null, 0, 0);
		Intent toPhotos = shadowOf(albums).peekNextStartedActivityForResult().intent;
		PhotoActivity photos = next(albums, PhotoActivity.class);
		GridView grid = photos.findViewById(R.id.photo_gridview);
		// A tap on a cell and a tap on its check box both select, so cells 0, 1 and 2 give three
		// selected pictures.
		grid.getChildAt(0).performClick();
		grid.getChildAt(1).findViewById(R.id.photo_item_check).performClick();
		grid.getChildAt(2).performClick();
		photos.submit(null);
		// Results travel back one hop at a time, photos to albums and then albums to write, each
		// against its saved request intent.
		shadowOf(albums).receiveResult(toPhotos, shadowOf(photos).getResultCode(), shadowOf(photos).getResultIntent());
		shadowOf(write).receiveResult(toAlbums, shadowOf(albums).getResultCode(), shadowOf(albums).getResultIntent());
		// Waits for the latest dialog to close before the counter label is read.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("3张图片（点击删除）", text(write.getWindow().getDecorView(), R.id.articlewrite_picnum));
		GridView thumbs = write.findViewById(R.id.articlewrite_gridview);
		// Tapping a thumbnail removes that picture, taking the count from 3 to 2. Only the two
		// left are expected on the saved post.
		thumbs.performItemClick(null, 2, 2);
		assertEquals("2张图片（点击删除）", text(write.getWindow().getDecorView(), R.id.articlewrite_picnum));

		type(write, R.id.articlewrite_edit, "two pictures");
		write.save(null);
		waitFor(write::isFinishing);
		back(home);
		waitFor(() -> post(home.get(), "two pictures") != null);
		View pictures = row(home.get(), "two pictures").findViewById(R.id.fashionadapter_img_gridview);
		assertEquals(View.VISIBLE, pictures.getVisibility());
		assertEquals(2, ((GridView) pictures).getAdapter().getCount());
	}

	@Test
	public void cameraPicturesOpenInPreviewAtTheTappedOne() {
		signUp();
		ActivityController<HomeActivity> home = openFashion();
		home.get().more(null);
		ArticleWriteActivity write = next(home, ArticleWriteActivity.class);
		// Two camera shots, 60 and 61 pixels wide, so the two bitmaps differ.
		for (int i = 0; i < 2; i++) {
			write.addpic(null);
			popup().getContentView().findViewById(R.id.home_btn_take_photo).performClick();
			Intent capture = shadowOf(write).getNextStartedActivityForResult().intent;
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
			Bundle photo = new Bundle();
			photo.putParcelable("data", Bitmap.createBitmap(60 + i, 80, Bitmap.Config.ARGB_8888));
			shadowOf(write).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtras(photo));
		}
		// No text is typed. Saving still finishes because pictures are attached, unlike the empty
		// save in writeRefusesEmptyAndTooLongText.
		write.save(null);
		waitFor(write::isFinishing);
		back(home);
		waitFor(() -> post(home.get(), "") != null);

		GridView pictures = row(home.get(), "").findViewById(R.id.fashionadapter_img_gridview);
		// Tapping the second picture must open the preview at index 1, with one indicator per
		// picture.
		pictures.getAdapter().getView(1, null, pictures).performClick();
		ImagePreviewActivity preview = next(home, ImagePreviewActivity.class);
		waitFor(() -> preview.findViewById(R.id.imagepreview_empty).getVisibility() == View.GONE);
		assertEquals(1, ((ViewPager) preview.findViewById(R.id.imagepreview_viewpager)).getCurrentItem());
		assertEquals(2, ((ViewGroup) preview.findViewById(R.id.imagepreview_circle_images)).getChildCount());

		ViewPager pager = preview.findViewById(R.id.imagepreview_viewpager);
		// A long press on a page opens a popup list. Its first choice is pressed and the test
		// waits for the toast it produces.
		pager.getChildAt(0).performLongClick();
		ListView choices = popup().getContentView().findViewById(R.id.popwindow_listview);
		assertEquals("保存至相册", text(choices.getAdapter().getView(0, null, choices), R.id.popwindow_button_item_button));
		choices.getAdapter().getView(0, null, choices).findViewById(R.id.popwindow_button_item_button).performClick();
		waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void postTextKeepsQuotesAndBackslashes() {
		signUp();
		// Text with double quotes and a backslash goes through the same write-and-find path as the
		// other posts.
		writePost(openFashion(), "a \"quoted\" coat \\ here");
	}

	@Test
	public void previewOpensWhenOneOfThePicturesFailsToLoad() throws Exception {
		signUp();
		String id = create("coat with a broken picture");
		// One valid 60 by 80 PNG and one attachment whose bytes are not an image, so exactly one
		// of the two pictures fails to decode.
		attach(id, new BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB));
		HomeTestBase.call("SyncAttach.ashx", "Create", "CMSArticle_" + id, "FileData",
				Base64.getEncoder().encodeToString("not a picture".getBytes()), "FileName", "b.png");
		// Makes Robolectric's BitmapFactory fail on the bad bytes instead of returning a
		// placeholder bitmap.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		ActivityController<HomeActivity> home = openFashion();
		GridView pictures = row(home.get(), "coat with a broken picture").findViewById(R.id.fashionadapter_img_gridview);
		pictures.getAdapter().getView(0, null, pictures).performClick();
		ImagePreviewActivity preview = next(home, ImagePreviewActivity.class);
		waitFor(() -> preview.findViewById(R.id.imagepreview_empty).getVisibility() == View.GONE);
		// The preview still opens and keeps an indicator for both pictures, the broken one
		// included.
		assertEquals(2, ((ViewGroup) preview.findViewById(R.id.imagepreview_circle_images)).getChildCount());
	}

	@Test
	public void albumPicturesPastSixAreRefusedAndTheDialogCloses() throws Exception {
		// Both album pictures are needed: with five camera shots already added, selecting two goes
		// one past the limit.
		photoLibrary("DCIM", "DCIM");
		ArticleWriteActivity write = Robolectric.buildActivity(ArticleWriteActivity.class).setup().get();
		// Five camera shots bring the post to 5 pictures before the album adds 2, making 7 in all.
		for (int i = 0; i < 5; i++) {
			write.addpic(null);
			popup().getContentView().findViewById(R.id.home_btn_take_photo).performClick();
			Bundle photo = new Bundle();
			photo.putParcelable("data", Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888));
			shadowOf(write).receiveResult(shadowOf(write).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtras(photo));
		}
		write.addpic(null);
		popup().getContentView().findViewById(R.id.home_btn_pick_photo).performClick();
		Intent toAlbums = shadowOf(write).peekNextStartedActivityForResult().intent;
		PhotoClassActivity albums = next(write, PhotoClassActivity.class);
		ListView albumList = albums.findViewById(R.id.photoclass_listview);
		waitFor(() -> albumList.getAdapter() != null);
		albumList.performItemClick(null, 0, 0);
		Intent toPhotos = shadowOf(albums).peekNextStartedActivityForResult().intent;
		PhotoActivity photos = next(albums, PhotoActivity.class);
		GridView grid = photos.findViewById(R.id.photo_gridview);
		grid.getChildAt(0).performClick();
		grid.getChildAt(1).performClick();
		photos.submit(null);
		shadowOf(albums).receiveResult(toPhotos, shadowOf(photos).getResultCode(), shadowOf(photos).getResultIntent());
		shadowOf(write).receiveResult(toAlbums, shadowOf(albums).getResultCode(), shadowOf(albums).getResultIntent());
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// Only one album picture is kept, so 5 + 2 = 7 is cut to 6, and the dialog still closes.
		assertEquals("最多只能上传6张图片", ShadowToast.getTextOfLatestToast());
		assertEquals("6张图片（点击删除）", text(write.getWindow().getDecorView(), R.id.articlewrite_picnum));
	}

	@Test
	public void writeRefusesEmptyAndTooLongText() {
		// Neither refusal needs a user, so no sign-up is done.
		ArticleWriteActivity write = Robolectric.buildActivity(ArticleWriteActivity.class).setup().get();
		write.save(null);
		assertEquals("请填写动态内容", ShadowToast.getTextOfLatestToast());
		// 140 copies of 'a'. The write box does not cut the text, so save itself must refuse it
		// and leave the screen open.
		type(write, R.id.articlewrite_edit, new String(new char[140]).replace('\0', 'a'));
		write.save(null);
		assertEquals("内容不能超过139个字符", ShadowToast.getTextOfLatestToast());
		assertFalse(write.isFinishing());
	}

	@Test
	public void emoticonsAreTypedAndDeletedWholeDownToAnEmptyBox() {
		ArticleWriteActivity write = Robolectric.buildActivity(ArticleWriteActivity.class).setup().get();
		write.facekey(null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, write.findViewById(R.id.articlewrite_faces).getVisibility());
		// First page of the emoticon pager: its first cell types an emoticon and its last cell is
		// the delete key.
		GridView faces = (GridView) ((ViewPager) write.findViewById(R.id.articlewrite_viewpager)).getChildAt(0);
		View face = faces.getAdapter().getView(0, null, faces).findViewById(R.id.face_gridview_face);
		View delete = faces.getAdapter().getView(faces.getAdapter().getCount() - 1, null, faces)
				.findViewById(R.id.face_gridview_face);
		type(write, R.id.articlewrite_edit, "a");
		face.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The typed emoticon is the first value of App.map, appended after "a".
		assertEquals("a" + App.map.values().iterator().next(), text(write.getWindow().getDecorView(), R.id.articlewrite_edit));
		// Three deletes trace "a" plus emoticon to "a", since the emoticon goes in one step. The
		// next delete gives "", and the last leaves the empty box at "".
		for (int i = 0; i < 3; i++) {
			delete.performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(i == 0 ? "a" : "", text(write.getWindow().getDecorView(), R.id.articlewrite_edit));
		}
	}

	@Test
	public void albumAllowsAtMostSixPictures() {
		PhotoClass album = new PhotoClass("DCIM");
		// Seven pictures at paths that do not exist. Only selection is counted, so nothing needs
		// loading.
		for (int i = 0; i < 7; i++)
			album.getBitList().add(new PhotoModel("/none/" + i + ".png"));
		Bundle extras = new Bundle();
		// PhotoActivity reads the album from the "obj" extra.
		extras.putSerializable("obj", album);
		PhotoActivity photos = Robolectric.buildActivity(PhotoActivity.class,
				new Intent().putExtras(extras)).setup().get();
		GridView grid = photos.findViewById(R.id.photo_gridview);
		// Each getView makes a new cell, but clicks change the shared PhotoModel, so the seventh
		// click is refused.
		for (int i = 0; i < 7; i++)
			grid.getAdapter().getView(i, null, grid).performClick();
		assertEquals("最多只能选择6张图片", ShadowToast.getTextOfLatestToast());
		int selected = 0;
		// Selection is read back from the static PhotoActivity.model, which must hold exactly 6
		// selected pictures.
		for (PhotoModel photo : PhotoActivity.model.getBitList())
			selected += photo.isSelect() ? 1 : 0;
		assertEquals(6, selected);
	}

	/** A post by the signed-in user, made on the service; returns its ID. */
	static String create(String text) throws Exception {
		// The service answers with JSON whose Content.ID is the new post's ID, which attach then
		// uses.
		return new JSONObject(HomeTestBase.call("SyncActivity.ashx", "Create", text, "AccessToken", pref("AccessToken")))
				.getJSONObject("Content").getString("ID");
	}

	/** Uploads picture as a PNG attachment of the post. */
	static void attach(String id, BufferedImage picture) throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(picture, "png", png);
		// Attachments are keyed as CMSArticle_ plus the post ID, with the PNG bytes sent as Base64
		// text.
		HomeTestBase.call("SyncAttach.ashx", "Create", "CMSArticle_" + id, "FileData",
				Base64.getEncoder().encodeToString(png.toByteArray()), "FileName", "a.png");
	}

	/** Pictures put into the device's MediaStore, each in the folder of its album. */
	private static void photoLibrary(String... albums) throws Exception {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		// Each name becomes one picture row. Equal names share a folder and, through hashCode, a
		// BUCKET_ID, which groups them into one album.
		for (int i = 0; i < albums.length; i++) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DISPLAY_NAME, "pic" + i + ".png");
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
			values.put(MediaStore.Images.Media.RELATIVE_PATH, albums[i]);
			values.put(MediaStore.Images.Media.BUCKET_ID, albums[i].hashCode());
			Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			// The DATA column gives the path the MediaStore assigned, and a real PNG is written
			// there. The width 40 + i makes every picture distinct.
			try (Cursor row = resolver.query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
				row.moveToFirst();
				File file = new File(row.getString(0));
				file.getParentFile().mkdirs();
				ImageIO.write(new BufferedImage(40 + i, 30, BufferedImage.TYPE_INT_RGB), "png", file);
			}
		}
	}
}

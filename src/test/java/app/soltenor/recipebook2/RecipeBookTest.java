/*
 * Robolectric tests that drive the recipe screens through their views and the recipe files. Before
 * each test, setUp writes two recipe files and sets up a MainActivity. Screens the app would start
 * are built by hand from the intent the earlier screen handed over. Assertions read back the
 * files, the static Recipe.RECIPE_LIST and the cards, so each save, toggle or delete is checked on
 * disk, in the list and on the start screen.
 */
package app.soltenor.recipebook2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecipeBookTest {

    /**
     * MainActivity sorts the files by name, so SOUP sorts before CAKE: Soup is card 0 and list
     * index 0, and Cake is card 1 and index 1.
     */
    private static final String SOUP = "1600000000000.recipe";

    private static final String CAKE = "1600000000001.recipe";

    private File recipeDir;

    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        // onResume rebuilds the list only while this static flag is false. If an earlier test left
        // it true, Recipe.RECIPE_LIST and the cards would not be rebuilt.
        Recipe.RECIPE_LIST_GENERATED = false;
        recipeDir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), Recipe.FILES_DIR);
        // The literal "null" as image path is the same value the editor saves when no picture was
        // picked, as the file expected in newRecipeIsSavedAndShown shows.
        write(new Recipe(SOUP, "Soup", "4", "30 min", list("Water", "Salt"), list("Boil", "Serve"), false, "null"));
        write(new Recipe(CAKE, "Cake", "8", "1 h", list("Flour"), list("Bake"), true, "null"));
        // setup runs create, start and resume, so onResume reads both files and builds two cards
        // before any test body runs.
        main = Robolectric.buildActivity(MainActivity.class).setup();
    }

    @Test
    public void startShowsCardsAndTapOpensRecipe() {
        assertEquals(2, cards().getChildCount());
        assertEquals("Soup", cardText(0));
        assertEquals("Cake", cardText(1));
        // Star visibility follows the favorite flag: Soup is false, so GONE; Cake is true, so
        // VISIBLE.
        assertEquals(View.GONE, cardStar(0).getVisibility());
        assertEquals(View.VISIBLE, cardStar(1).getVisibility());

        // Robolectric records the started intent instead of opening the screen. The extra carries
        // the filename, not a list index, and the clicked card's star is stored for RecipeActivity
        // to change.
        cards().getChildAt(1).performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(RecipeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(CAKE, intent.getStringExtra(Recipe.INDEX_EXTRA_TERM));
        assertSame(cardStar(1), MainActivity.currentRecipeCardFavoriteImage);
    }

    @Test
    public void recipeFileReadsBackFieldByField() throws Exception {
        Recipe[] recipes = {
                new Recipe("1600000000002.recipe", "Toast", "1", "5 min", list("Bread", "Butter"), list("Toast", "Spread"), true, "content://images/1"),
                new Recipe("1600000000003.recipe", "Ice", "2", "", new ArrayList<String>(), list("Freeze"), false, "null"),
                new Recipe("1600000000004.recipe", "Nuts", "3", "0", list("Nuts"), new ArrayList<String>(), false, "null")};
        for (Recipe r : recipes)
            write(r);
        // The flag is still true after setUp, so the new files are read only by a fresh activity
        // with the flag cleared.
        restartMain();

        assertEquals(5, Recipe.RECIPE_LIST.size());
        for (int i = 0; i < recipes.length; i++) {
            Recipe expected = recipes[i];
            // Filenames ending 002 to 004 sort after the two from setUp, hence the offset of 2.
            Recipe read = Recipe.RECIPE_LIST.get(i + 2);
            assertEquals(expected.getFilename(), read.getFilename());
            assertEquals(expected.getName(), read.getName());
            assertEquals(expected.getServings(), read.getServings());
            assertEquals(expected.getPrepTime(), read.getPrepTime());
            assertEquals(expected.getIngredients(), read.getIngredients());
            assertEquals(expected.getSteps(), read.getSteps());
            assertEquals(expected.isFavorite(), read.isFavorite());
            assertEquals(expected.getImagePath(), read.getImagePath());
        }
    }

    @Test
    public void newRecipeIsSavedAndShown() throws Exception {
        EditRecipeActivity editor = newRecipeEditor().get();
        // No extras marks a new recipe rather than an edit.
        assertNull(editor.getIntent().getExtras());
        type(editor, R.id.edit_recipe_name, "Salad");
        type(editor, R.id.edit_recipe_servings, "2");
        type(editor, R.id.edit_recipe_time, "10 min");
        LinearLayout ingredients = editor.findViewById(R.id.edit_recipe_ingredients);
        LinearLayout steps = editor.findViewById(R.id.edit_recipe_steps);
        editor.findViewById(R.id.edit_recipe_ingredient_addbutton).performClick();
        editor.findViewById(R.id.edit_recipe_ingredient_addbutton).performClick();
        editor.findViewById(R.id.edit_recipe_steps_addbutton).performClick();
        editor.findViewById(R.id.edit_recipe_steps_addbutton).performClick();
        rowText(ingredients, 0).setText("Lettuce");
        rowText(ingredients, 1).setText("Oil");
        rowText(steps, 0).setText("Wash");
        rowText(steps, 1).setText("Mix");
        // Removes the Lettuce row. The list still has two children, and the saved file below holds
        // only Oil.
        ingredients.getChildAt(0).findViewById(R.id.edit_recipe_list_item_button).performClick();
        assertEquals(2, ingredients.getChildCount());
        File away = new File(recipeDir.getPath() + ".away");
        // Moves the recipe directory aside and puts a plain file at its path, so writing a recipe
        // there fails.
        assertTrue(recipeDir.renameTo(away) && recipeDir.createNewFile());
        editor.findViewById(R.id.fab_edit_recipe).performClick();
        // A failed save keeps the editor open and leaves the shared list at two recipes.
        assertFalse(editor.isFinishing());
        assertEquals(2, Recipe.RECIPE_LIST.size());
        assertTrue(recipeDir.delete() && away.renameTo(recipeDir));
        save(editor);

        String[] names = recipeDir.list();
        Arrays.sort(names);
        assertEquals(3, names.length);
        // The new file is expected to sort after 1600000000001.recipe, so it is last.
        String filename = names[2];
        assertTrue(filename.endsWith(Recipe.FILENAME_EXTENSION));
        // The format readRecipe parses: name, servings, time, favorite, image path,
        // "<ingredients>", one ingredient per line, "<steps>", one step per line, each line ending
        // in a newline.
        assertEquals("Salad\n2\n10 min\nfalse\nnull\n<ingredients>\nOil\n<steps>\nWash\nMix\n", read(filename));
        assertEquals(filename, Recipe.RECIPE_LIST.get(2).getFilename());

        // onResume skips its rebuild while the flag is true, so a third card here means saving
        // cleared the flag.
        main.pause().resume();
        assertEquals(3, cards().getChildCount());
        assertEquals("Salad", cardText(2));
    }

    @Test
    public void pictureChoiceIsSavedWithRecipe() throws Exception {
        EditRecipeActivity editor = newRecipeEditor().get();
        Uri picked = Uri.parse("content://media/images/7");
        // A picked picture with a persistable read grant: its URI string becomes the image path,
        // and the grant is persisted.
        chooseImage(editor, Activity.RESULT_OK, new Intent().setData(picked)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION));
        // A cancelled second choice must leave the first pick in place.
        chooseImage(editor, Activity.RESULT_CANCELED, null);
        save(editor);
        assertEquals(picked.toString(), Recipe.RECIPE_LIST.get(2).getImagePath());
        assertEquals(picked, editor.getContentResolver().getPersistedUriPermissions().get(0).getUri());

        editor = newRecipeEditor().get();
        // RESULT_OK with no data counts as a camera photo. Its path is a file URI in
        // Recipe.IMAGE_DIR beside the recipe directory, ending in .jpg.
        chooseImage(editor, Activity.RESULT_OK, null);
        save(editor);
        String imageDir = Uri.fromFile(new File(recipeDir.getParentFile(), Recipe.IMAGE_DIR)).toString();
        String taken = Recipe.RECIPE_LIST.get(3).getImagePath();
        assertTrue(taken, taken.startsWith(imageDir));
        assertTrue(taken, taken.endsWith(".jpg"));

        ActivityController<EditRecipeActivity> recreated = newRecipeEditor();
        recreated.get().findViewById(R.id.edit_recipe_image).performClick();
        Intent chooser = shadowOf(recreated.get()).getNextStartedActivityForResult().intent;
        // Recreates the editor while the chooser is open. The photo path must survive into the new
        // instance, because the result reaches it with an empty intent.
        recreated.recreate();
        shadowOf(recreated.get()).receiveResult(chooser, Activity.RESULT_OK, new Intent());
        save(recreated.get());
        String retaken = Recipe.RECIPE_LIST.get(4).getImagePath();
        assertTrue(retaken, retaken.startsWith(imageDir));
    }

    @Test
    public void viewShowsRecipe() {
        RecipeActivity recipe = openRecipe(0).get();
        assertEquals("Soup", ((TextView) recipe.findViewById(R.id.recipe_layout_name)).getText().toString());
        assertEquals("4", ((TextView) recipe.findViewById(R.id.recipe_layout_servings)).getText().toString());
        assertEquals("30 min", ((TextView) recipe.findViewById(R.id.recipe_layout_time)).getText().toString());
        LinearLayout ingredients = recipe.findViewById(R.id.recipe_layout_ingredients);
        assertEquals(2, ingredients.getChildCount());
        assertEquals("Salt", itemText(ingredients, 1, R.id.recipe_list_item_text));
        LinearLayout steps = recipe.findViewById(R.id.recipe_layout_steps);
        // Steps carry numbered bullets, counting from 1.
        assertEquals("1.", itemText(steps, 0, R.id.recipe_list_item_bullet));
        assertEquals("Boil", itemText(steps, 0, R.id.recipe_list_item_text));
        assertEquals("2.", itemText(steps, 1, R.id.recipe_list_item_bullet));
        assertEquals("Serve", itemText(steps, 1, R.id.recipe_list_item_text));
        assertTrue(recipe.findViewById(R.id.main_ad) instanceof AdView);
    }

    @Test
    public void favoriteToggles() throws Exception {
        RecipeActivity recipe = openRecipe(0).get();
        Menu menu = menu(recipe);
        menu.performIdentifierAction(R.id.action_recipe_favorite, 0);
        assertTrue(read(SOUP).contains("\ntrue\n"));
        // Card 0's star changes because opening card 0 stored it in
        // MainActivity.currentRecipeCardFavoriteImage.
        assertEquals(View.VISIBLE, cardStar(0).getVisibility());
        // Icons are compared by the resource they were created from: a filled star when favorite,
        // a border star when not.
        assertEquals(shadowOf(recipe.getDrawable(R.drawable.ic_star_white_48dp)).getCreatedFromResId(),
                shadowOf(menu.getItem(0).getIcon()).getCreatedFromResId());

        menu.performIdentifierAction(R.id.action_recipe_favorite, 0);
        assertTrue(read(SOUP).contains("\nfalse\n"));
        assertEquals(View.GONE, cardStar(0).getVisibility());
        assertEquals(shadowOf(recipe.getDrawable(R.drawable.ic_star_border_white_48dp)).getCreatedFromResId(),
                shadowOf(menu.getItem(0).getIcon()).getCreatedFromResId());
    }

    @Test
    public void editOverwritesRecipe() throws Exception {
        ActivityController<RecipeActivity> recipe = openRecipe(1);
        menu(recipe.get()).performIdentifierAction(R.id.action_recipe_edit, 0);
        Intent intent = shadowOf(recipe.get()).getNextStartedActivity();
        // The edit action passes the recipe's filename under RECIPE_EDIT_TERM.
        assertEquals(CAKE, intent.getStringExtra(EditRecipeActivity.RECIPE_EDIT_TERM));
        EditRecipeActivity editor = Robolectric.buildActivity(EditRecipeActivity.class, intent).setup().get();
        EditText name = editor.findViewById(R.id.edit_recipe_name);
        assertEquals("Cake", name.getText().toString());
        LinearLayout ingredients = editor.findViewById(R.id.edit_recipe_ingredients);
        assertEquals("Flour", rowText(ingredients, 0).getText().toString());
        name.setText("Pie");
        rowText(ingredients, 0).setText("Apples");
        save(editor);

        // Editing rewrites the same file instead of adding one, and fields left alone, such as
        // favorite and the steps, keep their values.
        assertEquals(2, recipeDir.list().length);
        assertEquals("Pie\n8\n1 h\ntrue\nnull\n<ingredients>\nApples\n<steps>\nBake\n", read(CAKE));
        assertEquals(2, Recipe.RECIPE_LIST.size());
        assertEquals("Pie", Recipe.RECIPE_LIST.get(1).getName());
        recipe.pause().resume();
        // Resuming the open recipe screen shows the edited name.
        assertEquals("Pie", ((TextView) recipe.get().findViewById(R.id.recipe_layout_name)).getText().toString());
    }


    @Test
    public void deleteRemovesRecipe() {
        RecipeActivity recipe = openRecipe(0).get();
        menu(recipe).performIdentifierAction(R.id.action_recipe_delete, 0);
        assertFalse(new File(recipeDir, SOUP).exists());
        assertEquals(1, Recipe.RECIPE_LIST.size());
        // Deleting also closes the recipe screen.
        assertTrue(recipe.isFinishing());

        // Again only a cleared flag lets onResume rebuild the cards, leaving just Cake.
        main.pause().resume();
        assertEquals(1, cards().getChildCount());
        assertEquals("Cake", cardText(0));
    }

    /**
     * Returns a modifiable copy, since Arrays.asList alone gives a fixed-size list.
     */
    private static ArrayList<String> list(String... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    /**
     * Writes the text of toString, the same text readRecipe parses. mkdirs is needed because the
     * directory may not exist yet.
     */
    private void write(Recipe r) throws Exception {
        recipeDir.mkdirs();
        Files.write(new File(recipeDir, r.getFilename()).toPath(), r.toString().getBytes());
    }

    private String read(String filename) throws Exception {
        return new String(Files.readAllBytes(new File(recipeDir, filename).toPath()));
    }

    private void restartMain() {
        // Tears down the old activity and clears the flag, so the new one's onResume rereads every
        // file.
        main.pause().stop().destroy();
        Recipe.RECIPE_LIST_GENERATED = false;
        main = Robolectric.buildActivity(MainActivity.class).setup();
    }

    private LinearLayout cards() {
        return main.get().findViewById(R.id.main_recipe_list);
    }

    private String cardText(int index) {
        return itemText(cards(), index, R.id.recipe_card_name);
    }

    private ImageView cardStar(int index) {
        return cards().getChildAt(index).findViewById(R.id.recipe_card_favorite);
    }

    private static String itemText(LinearLayout layout, int index, int id) {
        return ((TextView) layout.getChildAt(index).findViewById(id)).getText().toString();
    }

    private static EditText rowText(LinearLayout layout, int index) {
        return layout.getChildAt(index).findViewById(R.id.edit_recipe_list_item_text);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private ActivityController<RecipeActivity> openRecipe(int card) {
        cards().getChildAt(card).performClick();
        // Robolectric only records started activities, so the next screen is built from the
        // captured intent.
        return Robolectric.buildActivity(RecipeActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup();
    }

    private ActivityController<EditRecipeActivity> newRecipeEditor() {
        main.get().findViewById(R.id.main_new_recipe).performClick();
        return Robolectric.buildActivity(EditRecipeActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup();
    }

    private static void save(EditRecipeActivity editor) {
        editor.findViewById(R.id.fab_edit_recipe).performClick();
        // The editor finishing is the sign that the save succeeded.
        assertTrue(editor.isFinishing());
    }

    /**
     * Answers the chooser started by the picture button with the given result code and data.
     */
    private static void chooseImage(EditRecipeActivity editor, int resultCode, Intent data) {
        editor.findViewById(R.id.edit_recipe_image).performClick();
        Intent chooser = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(editor).receiveResult(chooser, resultCode, data);
    }

    private static Menu menu(Activity activity) {
        // Runs pending main-thread work before the toolbar's menu is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return ((Toolbar) activity.findViewById(R.id.toolbar_recipe)).getMenu();
    }
}

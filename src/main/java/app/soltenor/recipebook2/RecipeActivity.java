/*
 * Shows one recipe, found by filename in the shared Recipe.RECIPE_LIST, and rebuilds its name,
 * servings, time, ingredients, numbered steps and image each time the screen resumes, so changes
 * saved elsewhere appear on return. The options menu toggles the favorite flag and rewrites the
 * recipe file, deletes the file and list entry, or opens EditRecipeActivity with the same
 * filename. After a favorite toggle or a delete it clears Recipe.RECIPE_LIST_GENERATED to mark the
 * shared list as changed.
 */
package app.soltenor.recipebook2;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Activity for viewing recipes
 */

public class RecipeActivity extends AppCompatActivity {

    /* recipe being viewed */
    private Recipe recipe;

    /* file name of recipe */
    private String recipe_file;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_bar_recipe);

        /* Setup top toolbar */
        Toolbar toolbar = findViewById(R.id.toolbar_recipe);
        toolbar.setTitle("Recipe");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        /* get recipe index */
        recipe_file = getIntent().getExtras().getString(Recipe.INDEX_EXTRA_TERM);
        // The recipe is null if no entry in RECIPE_LIST has this filename; onCreateOptionsMenu
        // checks for that, while onResume repeats the lookup.
        recipe = Recipe.getRecipeFromFilename(recipe_file);

        /* setup adview */
        AdView adView = findViewById(R.id.main_ad);
        AdRequest adRequest = new
                AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
    }

    @Override
    protected void onResume() {
        // Looked up again because EditRecipeActivity saves an edit by putting a new Recipe object
        // into the list through setRecipeFromFilename, so the reference from onCreate would still
        // show the old data.
        recipe = Recipe.getRecipeFromFilename(recipe_file);

        TextView nameView = findViewById(R.id.recipe_layout_name);
        nameView.setText(recipe.getName());

        TextView servingsView = findViewById(R.id.recipe_layout_servings);
        servingsView.setText(recipe.getServings());

        TextView timeView = findViewById(R.id.recipe_layout_time);
        timeView.setText(recipe.getPrepTime());

        LinearLayout ingredientView = findViewById(R.id.recipe_layout_ingredients);
        // onResume runs on every return to this screen, so old rows are cleared first; without
        // this each resume would append the ingredients again.
        ingredientView.removeAllViews();
        for (String s : recipe.getIngredients()) {
            LinearLayout l = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.recipe_list_item, null);
            TextView t = l.findViewById(R.id.recipe_list_item_text);
            t.setText(s);
            ingredientView.addView(l);
        }

        LinearLayout stepView = findViewById(R.id.recipe_layout_steps);
        stepView.removeAllViews();
        // Numbering starts at 1, so three steps get the bullets "1.", "2." and "3.".
        int stepCount = 1;
        for (String s : recipe.getSteps()) {
            LinearLayout l = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.recipe_list_item, null);
            TextView t = l.findViewById(R.id.recipe_list_item_text);
            t.setText(s);
            TextView u = l.findViewById(R.id.recipe_list_item_bullet);
            u.setText(stepCount + ".");
            stepCount++;
            stepView.addView(l);
        }

        ImageView imageView = findViewById(R.id.recipe_layout_image);
        // When no image was chosen, EditRecipeActivity stores the text "null" here, and it is
        // parsed like any other path.
        Uri uri = Uri.parse(recipe.getImagePath());
        Glide.with(this)
                .load(uri)
                .placeholder(R.drawable.food_temp)
                .override(1920, 1080)
                .centerCrop()
                .into(imageView);
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_recipe, menu);
        if (recipe != null && recipe.isFavorite()) {
            // The first menu item is given the filled star when the recipe is already a favorite;
            // otherwise it keeps the icon from the menu resource.
            menu.getItem(0).setIcon(R.drawable.ic_star_white_48dp);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_recipe_favorite) {
            // The flag is flipped before writing so that toString puts the new value into the
            // file.
            recipe.toggleFavorite();
            if (recipe.isFavorite()) {
                item.setIcon(R.drawable.ic_star_white_48dp);
                // Also updates the favorite marker on the card held by MainActivity, so the list
                // screen matches without reloading.
                MainActivity.currentRecipeCardFavoriteImage.setVisibility(View.VISIBLE);
            } else {
                item.setIcon(R.drawable.ic_star_border_white_48dp);
                MainActivity.currentRecipeCardFavoriteImage.setVisibility(View.GONE);
            }

            /* write recipe to file */
            File recipeDir = new File(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), Recipe.FILES_DIR);
            if (!recipeDir.mkdirs())
                Log.e("LOG error", "Directory not created");
            File file = new File(recipeDir, recipe.getFilename());
            // Passing false overwrites the whole file with the full text from toString rather than
            // appending to it.
            try (FileOutputStream stream = new FileOutputStream(file, false)) {
                stream.write(recipe.toString().getBytes());
            } catch (IOException e) {
                e.printStackTrace();
                // Not saved: the flag and the star go back to what the file holds.
                recipe.toggleFavorite();
                // Rebuilds the menu so onCreateOptionsMenu picks the star icon again from the
                // restored flag.
                invalidateOptionsMenu();
            }

            Recipe.RECIPE_LIST_GENERATED = false;
        } else if (id == R.id.action_recipe_delete) {
            /* delete recipe file */
            File recipeDir = new File(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), Recipe.FILES_DIR);
            if (!recipeDir.mkdirs())
                Log.e("LOG error", "Directory not created");
            File file = new File(recipeDir, recipe.getFilename());
            file.delete();

            /* remove from recipe list and regenerate */
            Recipe.RECIPE_LIST_GENERATED = false;
            // The list entry is removed by object identity, which matches because this recipe came
            // from the same list.
            Recipe.RECIPE_LIST.remove(recipe);

            /* return */
            finish();
            return true;
        } else if (id == R.id.action_recipe_edit) {
            Intent i = new Intent(this, EditRecipeActivity.class);
            // The filename, not a list position, identifies the recipe, so EditRecipeActivity
            // saves back under the same file and replaces this entry.
            i.putExtra(EditRecipeActivity.RECIPE_EDIT_TERM, recipe_file);
            startActivity(i);
        }

        return super.onOptionsItemSelected(item);
    }
}

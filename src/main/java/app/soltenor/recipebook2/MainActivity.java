package app.soltenor.recipebook2;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Start screen: a card for each recipe, and a button for a new one
 */
public class MainActivity extends AppCompatActivity {

    /* favorite image of the recipe card last opened, shown or hidden by RecipeActivity */
    public static ImageView currentRecipeCardFavoriteImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        /* Setup top toolbar */
        Toolbar toolbar = findViewById(R.id.toolbar_main);
        toolbar.setTitle("Recipes");
        setSupportActionBar(toolbar);

        /* new recipe button opens the editor with no extras */
        findViewById(R.id.main_new_recipe).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, EditRecipeActivity.class));
            }
        });
    }

    /**
     * Rebuilds the recipe list from the recipe files, and its cards, whenever a screen has
     * changed a recipe.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (Recipe.RECIPE_LIST_GENERATED)
            return;

        /* read recipe files in filename order, so recipes keep their place */
        Recipe.RECIPE_LIST.clear();
        File recipeDir = new File(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), Recipe.FILES_DIR);
        File[] files = recipeDir.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                if (!file.getName().endsWith(Recipe.FILENAME_EXTENSION))
                    continue;
                try {
                    Recipe.RECIPE_LIST.add(readRecipe(file));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        /* one card per recipe */
        LinearLayout listView = findViewById(R.id.main_recipe_list);
        listView.removeAllViews();
        for (final Recipe recipe : Recipe.RECIPE_LIST) {
            View card = LayoutInflater.from(this).inflate(R.layout.recipe_card, listView, false);
            TextView nameView = card.findViewById(R.id.recipe_card_name);
            nameView.setText(recipe.getName());

            final ImageView favoriteView = card.findViewById(R.id.recipe_card_favorite);
            favoriteView.setVisibility(recipe.isFavorite() ? View.VISIBLE : View.GONE);

            ImageView imageView = card.findViewById(R.id.recipe_card_image);
            Glide.with(this)
                    .load(Uri.parse(recipe.getImagePath()))
                    .placeholder(R.drawable.food_temp)
                    .centerCrop()
                    .into(imageView);

            /* click card to view recipe */
            card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentRecipeCardFavoriteImage = favoriteView;
                    Intent i = new Intent(MainActivity.this, RecipeActivity.class);
                    i.putExtra(Recipe.INDEX_EXTRA_TERM, recipe.getFilename());
                    startActivity(i);
                }
            });
            listView.addView(card);
        }
        Recipe.RECIPE_LIST_GENERATED = true;
    }

    /**
     * read a recipe file in the format that Recipe.toString writes
     *
     * @param file recipe file; its name is the recipe's filename
     * @return recipe
     */
    private static Recipe readRecipe(File file) throws IOException {
        ArrayList<String> lines = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        }

        /* lines 0 to 4 hold the fields, line 5 "<ingredients>", then ingredients, "<steps>", steps */
        int stepsLine = lines.indexOf("<steps>");
        ArrayList<String> ingredients = new ArrayList<>(lines.subList(6, stepsLine));
        ArrayList<String> steps = new ArrayList<>(lines.subList(stepsLine + 1, lines.size()));
        return new Recipe(file.getName(), lines.get(0), lines.get(1), lines.get(2), ingredients, steps,
                Boolean.parseBoolean(lines.get(3)), lines.get(4));
    }
}

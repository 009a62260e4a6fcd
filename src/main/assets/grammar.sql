-- Schema and a small French-grammar sample, run once when grammar.db is created.
-- One statement per ';' at a line end; lines starting with "--" are skipped.

CREATE TABLE levels (
    levelID INTEGER PRIMARY KEY,
    levelName TEXT NOT NULL,
    sort INTEGER NOT NULL
);

CREATE TABLE topics (
    topicID INTEGER PRIMARY KEY,
    topicName TEXT NOT NULL,
    levelID INTEGER NOT NULL
);

-- isBookmark: 0/1; answerState: latest answer, 0 none, 1 right, 2 wrong
CREATE TABLE questions (
    exerciseID INTEGER PRIMARY KEY,
    topicID INTEGER NOT NULL,
    levelID INTEGER NOT NULL,
    exerciseTask TEXT NOT NULL DEFAULT '',
    exerciseQuestion TEXT NOT NULL DEFAULT '',
    exerciseOption1 TEXT NOT NULL DEFAULT '',
    exerciseOption2 TEXT NOT NULL DEFAULT '',
    exerciseOption3 TEXT NOT NULL DEFAULT '',
    exerciseOption4 TEXT NOT NULL DEFAULT '',
    exerciseAnswer INTEGER NOT NULL,
    exerciseExplanation TEXT NOT NULL DEFAULT '',
    exerciseExplanationEnglish TEXT NOT NULL DEFAULT '',
    isBookmark INTEGER NOT NULL DEFAULT 0,
    answerState INTEGER NOT NULL DEFAULT 0
);

CREATE TABLE last_question (
    idMixed INTEGER NOT NULL,
    idLesson INTEGER NOT NULL,
    type INTEGER NOT NULL,
    lastQuestion INTEGER NOT NULL DEFAULT 0,
    answerCount INTEGER NOT NULL DEFAULT 0,
    PRIMARY KEY (idMixed, idLesson, type)
);

CREATE TABLE score_mixed (
    idMixed INTEGER PRIMARY KEY,
    score INTEGER NOT NULL DEFAULT 0
);

CREATE TABLE score_lesson (
    idLesson INTEGER PRIMARY KEY,
    score INTEGER NOT NULL DEFAULT 0
);

-- Levels (B2 has no topics yet)
INSERT INTO levels (levelID, levelName, sort) VALUES (1, 'A1', 1);
INSERT INTO levels (levelID, levelName, sort) VALUES (2, 'A2', 2);
INSERT INTO levels (levelID, levelName, sort) VALUES (3, 'B1', 3);
INSERT INTO levels (levelID, levelName, sort) VALUES (4, 'B2', 4);

INSERT INTO topics (topicID, topicName, levelID) VALUES (1, 'Les articles définis', 1);
INSERT INTO topics (topicID, topicName, levelID) VALUES (2, 'Le verbe être au présent', 1);
INSERT INTO topics (topicID, topicName, levelID) VALUES (3, 'Le pluriel des noms', 1);
INSERT INTO topics (topicID, topicName, levelID) VALUES (4, 'Le passé composé', 2);
INSERT INTO topics (topicID, topicName, levelID) VALUES (5, 'Les pronoms COD', 2);
INSERT INTO topics (topicID, topicName, levelID) VALUES (6, 'Le subjonctif présent', 3);

-- Topic 1: Les articles définis
INSERT INTO questions (exerciseID, topicID, levelID, exerciseTask, exerciseQuestion, exerciseOption1, exerciseOption2, exerciseOption3, exerciseOption4, exerciseAnswer, exerciseExplanation, exerciseExplanationEnglish) VALUES (1, 1, 1, 'Choose the right article', '___ soleil brille aujourd''hui.', 'Le', 'La', 'Les', 'L''', 1, '« Soleil » est un nom masculin singulier : on emploie « le ».', '"Soleil" is a masculine singular noun, so the article is "le".');
INSERT INTO questions (exerciseID, topicID, levelID, exerciseTask, exerciseQuestion, exerciseOption1, exerciseOption2, exerciseOption3, exerciseOption4, exerciseAnswer, exerciseExplanation, exerciseExplanationEnglish) VALUES (2, 1, 1, 'Choose the right article', '___ maison de Paul est grande.', 'Le', 'La', 'Les', 'L''', 2, '« Maison » est un nom féminin singulier : on emploie « la ».', '"Maison" is a feminine singular noun, so the article is "la".');
INSERT INTO questions (exerciseID, topicID, levelID, exerciseTask, exerciseQuestion, exerciseOption1, exerciseOption2, exerciseOption3, exerciseOption4, exerciseAnswer, exerciseExplanation, exerciseExplanationEnglish) VALUES (3, 1, 1, 'Choose the right article', '___ enfants jouent dans le jardin.', 'Le', 'La', 'Les', 'L''', 3, 'Au pluriel, l''article défini est toujours « les ».', 'In the plural the definite article is always "les".');
INSERT INTO questions (exerciseID, topicID, levelID, exerciseTask, exerciseQuestion, exerciseOption1, exerciseOption2, exerciseOption3, exerciseOption4, exerciseAnswer, exerciseExplanation, exerciseExplanationEnglish) VALUES (4, 1, 1, 'Choose the right article', 'J''aime beaucoup ___ école de mon quartier.', 'le', 'la', 'les', 'l''', 4, 'Devant une voyelle, « le » et « la » deviennent « l'' ».', '');
INSERT INTO questions (exerciseID, topicID, levelID, exerciseTask, exerciseQuestion, exerciseOption1, exerciseOption2, exerciseOption3, exerciseOption4, exerciseAnswer, exerciseExplanation, exerciseExplanationEnglish) VALUES (5, 1, 1, 'Choose the right article', 'Je cherche ___ clé de la voiture.', 'la', 'le', '', '', 1, '« Clé » est un nom féminin : on dit « la clé ».', '"Clé" is feminine: "la clé".');

-- Topic 2: Le verbe être au présent
INSERT INTO questions (exerciseID, topicID, levelID, exerciseTask, exerciseQuestion, exerciseOption1, exerciseOption2, exerciseOption3, exerciseOption4, exerciseAnswer, exerciseExplanation, exerciseExplanationEnglish) VALUES (6, 2, 1, 'Choose the correct form of "être"', 'Nous ___ étudiants.', 'sommes', 'êtes', 'sont', '', 1, 'Avec « nous », le verbe être se conjugue « sommes ».', 'With "nous", être becomes "sommes".');
INSERT INTO questions (exerciseID, topicID, levelID, exerciseTask, exerciseQuestion, exerciseOption1, exerciseOption2, exerciseOption3, exerciseOption4, exerciseAnswer, exerciseExplanation, exerciseExplanationEnglish) VALUES (7, 2, 1, 'Choose the correct form of "être"', 'Tu ___ en retard ce matin.', 'es', 'est', 'êtes', 'suis', 1, 'Avec « tu », on écrit « es », sans t.', 'With "tu", the form is "es", without a final t.');
INSERT INTO questions (exerciseID, topicID, levelID, exerciseTask, exerciseQuestion, exerciseOption1, exerciseOption2, exerciseOption3, exerciseOption4, exerciseAnswer, exerciseExplanation, exerciseExplanationEnglish) VALUES (8, 2, 1, 'Choose the correct form of "être"', 'Marie et Luc ___ au cinéma.', 'est', 'sont', '', '', 2, 'Deux personnes : troisième personne du pluriel, « sont ».', '');
INSERT INTO questions (exerciseID, topicID, levelID, exerciseTask, exerciseQuestion, exerciseOption1, exerciseOption2, exerciseOption3, exerciseOption4, exerciseAnswer, exerciseExplanation, exerciseExplanationEnglish) VALUES (9, 2, 1, 'Choose the correct form of "être"', 'Je ___ content de te voir.', 'suis', 'es', 'est', 'sommes', 1, 'Avec « je », le verbe être donne « suis ».', 'With "je", être gives "suis".');

-- Topic 3: Le pluriel des noms
INSERT INTO questions (exerciseID, topicID, levelID, exerciseTask, exerciseQuestion, exerciseOption1, exerciseOption2, exerciseOption3, exerciseOption4, exerciseAnswer, exerciseExplanation, exerciseExplanationEnglish) VALUES (10, 3, 1, 'Choose the correct plural', 'un cheval, des ___', 'chevals', 'chevaux', 'chevaus', '', 2, 'Les noms en -al font en général leur pluriel en -aux.', 'Nouns ending in -al usually take -aux in the plural.');
INSERT INTO questions (exerciseID, topicID, levelID, exerciseTask, exerciseQuestion, exerciseOption1, exerciseOption2, exerciseOption3, exerciseOption4, exerciseAnswer, exerciseExplanation, exerciseExplanationEnglish) VALUES (11, 3, 1, 'Choose the correct plural', 'un gâteau, des ___', 'gâteaus', 'gâteaux', '', '', 2, 'Les noms en -eau prennent un x au pluriel.', 'Nouns ending in -eau take an x in the plural.');
INSERT INTO questions (exerciseID, topicID, levelID, exerciseTask, exerciseQuestion, exerciseOption1, exerciseOption2, exerciseOption3, exerciseOption4, exerciseAnswer, exerciseExplanation, exerciseExplanationEnglish) VALUES (12, 3, 1, 'Choose the correct plural', 'un nez, des ___', 'nez', 'nezs', 'nezx', 'neze', 1, 'Les noms terminés par -s, -x ou -z ne changent pas au pluriel.', 'Nouns ending in -s, -x or -z do not change in the plural.');
INSERT INTO questions (exerciseID, topicID, levelID, exerciseTask, exerciseQuestion, exerciseOption1, exerciseOption2, exerciseOption3, exerciseOption4, exerciseAnswer, exerciseExplanation, exerciseExplanationEnglish) VALUES (13, 3, 1, 'Choose the correct plural', 'un bijou, des ___', 'bijous', 'bijoux', 'bijoues', 'bijou', 2, '« Bijou » est l''un des sept noms en -ou qui prennent un x au pluriel.', '');

-- Topic 4: Le passé composé
INSERT INTO questions (exerciseID, topicID, levelID, exerciseTask, exerciseQuestion, exerciseOption1, exerciseOption2, exerciseOption3, exerciseOption4, exerciseAnswer, exerciseExplanation, exerciseExplanationEnglish) VALUES (14, 4, 2, 'Choose the right auxiliary', 'Hier, nous ___ allés à la plage.', 'avons', 'sommes', '', '', 2, '« Aller » se conjugue avec l''auxiliaire être.', '"Aller" takes the auxiliary être.');
INSERT INTO questions (exerciseID, topicID, levelID, exerciseTask, exerciseQuestion, exerciseOption1, exerciseOption2, exerciseOption3, exerciseOption4, exerciseAnswer, exerciseExplanation, exerciseExplanationEnglish) VALUES (15, 4, 2, 'Choose the right auxiliary', 'Elle ___ mangé une pomme.', 'a', 'est', '', '', 1, '« Manger » se conjugue avec l''auxiliaire avoir.', '"Manger" takes the auxiliary avoir.');
INSERT INTO questions (exerciseID, topicID, levelID, exerciseTask, exerciseQuestion, exerciseOption1, exerciseOption2, exerciseOption3, exerciseOption4, exerciseAnswer, exerciseExplanation, exerciseExplanationEnglish) VALUES (16, 4, 2, 'Choose the correct past participle', 'Ils sont ___ à huit heures.', 'partis', 'parti', 'partie', 'parties', 1, 'Avec être, le participe passé s''accorde avec le sujet : masculin pluriel, « partis ».', 'With être, the past participle agrees with the subject: masculine plural "partis".');
INSERT INTO questions (exerciseID, topicID, levelID, exerciseTask, exerciseQuestion, exerciseOption1, exerciseOption2, exerciseOption3, exerciseOption4, exerciseAnswer, exerciseExplanation, exerciseExplanationEnglish) VALUES (17, 4, 2, 'Choose the correct past participle', 'J''ai ___ une lettre à ma grand-mère.', 'écrit', 'écrire', 'écris', '', 1, 'Le participe passé du verbe « écrire » est « écrit ».', '');
INSERT INTO questions (exerciseID, topicID, levelID, exerciseTask, exerciseQuestion, exerciseOption1, exerciseOption2, exerciseOption3, exerciseOption4, exerciseAnswer, exerciseExplanation, exerciseExplanationEnglish) VALUES (18, 4, 2, 'Choose the correct past participle', 'Vous avez ___ le film hier soir ?', 'vu', 'vus', 'voir', 'vue', 1, 'Avec avoir, le participe passé ne s''accorde pas avec le sujet : « vu ».', 'With avoir, the past participle does not agree with the subject: "vu".');

-- Topic 5: Les pronoms COD
INSERT INTO questions (exerciseID, topicID, levelID, exerciseTask, exerciseQuestion, exerciseOption1, exerciseOption2, exerciseOption3, exerciseOption4, exerciseAnswer, exerciseExplanation, exerciseExplanationEnglish) VALUES (19, 5, 2, 'Choose the right pronoun', 'Tu vois Pierre ? Oui, je ___ vois.', 'le', 'la', 'les', 'lui', 1, '« Pierre » est masculin singulier : le pronom COD est « le ».', '"Pierre" is masculine singular, so the direct object pronoun is "le".');
INSERT INTO questions (exerciseID, topicID, levelID, exerciseTask, exerciseQuestion, exerciseOption1, exerciseOption2, exerciseOption3, exerciseOption4, exerciseAnswer, exerciseExplanation, exerciseExplanationEnglish) VALUES (20, 5, 2, 'Choose the right pronoun', 'Tu connais ces filles ? Oui, je ___ connais.', 'la', 'les', 'leur', '', 2, '« Ces filles » est au pluriel : le pronom COD est « les ».', '"Ces filles" is plural, so the pronoun is "les".');
INSERT INTO questions (exerciseID, topicID, levelID, exerciseTask, exerciseQuestion, exerciseOption1, exerciseOption2, exerciseOption3, exerciseOption4, exerciseAnswer, exerciseExplanation, exerciseExplanationEnglish) VALUES (21, 5, 2, 'Choose the right pronoun', 'Où est ma veste ? Je ne ___ trouve pas.', 'la', 'le', 'lui', 'les', 1, '« Veste » est féminin singulier : le pronom COD est « la ».', '"Veste" is feminine singular, so the pronoun is "la".');
INSERT INTO questions (exerciseID, topicID, levelID, exerciseTask, exerciseQuestion, exerciseOption1, exerciseOption2, exerciseOption3, exerciseOption4, exerciseAnswer, exerciseExplanation, exerciseExplanationEnglish) VALUES (22, 5, 2, 'Choose the right pronoun', 'Il ___ a invités à dîner.', 'nous', 'leur', '', '', 1, 'On invite quelqu''un : c''est un COD, donc « nous » et non « leur ».', '"Inviter" takes a direct object, so "nous", not the indirect "leur".');

-- Topic 6: Le subjonctif présent
INSERT INTO questions (exerciseID, topicID, levelID, exerciseTask, exerciseQuestion, exerciseOption1, exerciseOption2, exerciseOption3, exerciseOption4, exerciseAnswer, exerciseExplanation, exerciseExplanationEnglish) VALUES (23, 6, 3, 'Choose the right verb form', 'Il faut que tu ___ tes devoirs.', 'fais', 'fasses', 'feras', 'faisais', 2, '« Il faut que » est suivi du subjonctif : « que tu fasses ».', '"Il faut que" is followed by the subjunctive: "que tu fasses".');
INSERT INTO questions (exerciseID, topicID, levelID, exerciseTask, exerciseQuestion, exerciseOption1, exerciseOption2, exerciseOption3, exerciseOption4, exerciseAnswer, exerciseExplanation, exerciseExplanationEnglish) VALUES (24, 6, 3, 'Choose the right verb form', 'Je veux qu''il ___ à l''heure.', 'vient', 'vienne', 'viendra', '', 2, 'Après un verbe de volonté, on emploie le subjonctif.', 'After a verb of wanting, use the subjunctive.');
INSERT INTO questions (exerciseID, topicID, levelID, exerciseTask, exerciseQuestion, exerciseOption1, exerciseOption2, exerciseOption3, exerciseOption4, exerciseAnswer, exerciseExplanation, exerciseExplanationEnglish) VALUES (25, 6, 3, 'Choose the right verb form', 'Bien qu''elle ___ fatiguée, elle continue à travailler.', 'est', 'soit', '', '', 2, '« Bien que » est toujours suivi du subjonctif.', '');
INSERT INTO questions (exerciseID, topicID, levelID, exerciseTask, exerciseQuestion, exerciseOption1, exerciseOption2, exerciseOption3, exerciseOption4, exerciseAnswer, exerciseExplanation, exerciseExplanationEnglish) VALUES (26, 6, 3, 'Choose the right verb form', 'Je pense qu''il ___ raison.', 'a', 'ait', 'aie', '', 1, '« Penser que » à la forme affirmative est suivi de l''indicatif.', '"Penser que" in the affirmative takes the indicative.');
INSERT INTO questions (exerciseID, topicID, levelID, exerciseTask, exerciseQuestion, exerciseOption1, exerciseOption2, exerciseOption3, exerciseOption4, exerciseAnswer, exerciseExplanation, exerciseExplanationEnglish) VALUES (27, 6, 3, 'Choose the right verb form', 'Nous sommes contents que vous ___ là.', 'êtes', 'soyez', 'serez', 'étiez', 2, 'Un sentiment (« être content que ») entraîne le subjonctif.', 'A feeling ("être content que") calls for the subjunctive.');
INSERT INTO questions (exerciseID, topicID, levelID, exerciseTask, exerciseQuestion, exerciseOption1, exerciseOption2, exerciseOption3, exerciseOption4, exerciseAnswer, exerciseExplanation, exerciseExplanationEnglish) VALUES (28, 6, 3, 'Choose the right verb form', 'Il est possible qu''il ___ demain.', 'pleut', 'pleuve', 'pleuvra', 'pleuvait', 2, '« Il est possible que » exprime un doute : on emploie le subjonctif.', '"Il est possible que" expresses doubt, so it takes the subjunctive.');

package app.survey

import io.aida.plato.models.SurveyOption
import io.aida.plato.models.SurveyQuestion

// The names the survey question page uses for the classes it works with.
typealias Question = SurveyQuestion
typealias Option = SurveyOption
/** Where Next goes from a page: end of survey, or the question id to jump to. */
typealias PageNavigation = FlaggedText
/** A typed answer of an anonymous survey, as SurveyFragment.onEvent(QuestionAnswer) takes it. */
typealias AnswerChangedEvent = QuestionAnswer

-- GrdSys schema for PostgreSQL: every table the code reads and writes.

CREATE TABLE users (
    gslogin      text PRIMARY KEY,
    gspwd        text,
    idnum        text,
    privilige    text,
    acl          text,
    firstname    text,
    midname      text,
    lastname     text,
    email        text,
    dept         text,
    url          text,
    picurl       text,
    phone        text,
    room         text,
    systemslogin text,
    comments     text,
    reserved     text
);

CREATE TABLE courses (
    title        text PRIMARY KEY,
    name         text,
    term         text,
    year         text,
    instructor   text,
    insurl       text,
    insemail     text,
    coinstructor text,
    coinsurl     text,
    coinsemail   text,
    ta           text,
    taurl        text,
    taemail      text,
    team         text,
    url          text,
    logourl      text,
    grdtype      text,
    extracredits text,
    publishavg   text,
    publishfgrd  text,
    notes        text
);

CREATE TABLE students (
    accesscode   text,
    gspwd        text,
    course       text,
    studentid    text,
    idnum        text,
    firstname    text,
    midname      text,
    lastname     text,
    email        text,
    dept         text,
    url          text,
    picurl       text,
    class        text,
    systemslogin text,
    systemspwd   text,
    PRIMARY KEY (accesscode, course)
);

CREATE TABLE assignments (
    assignid     integer,
    course       text,
    type         text,
    weight       text,
    grbase       text,
    partials     text,
    publish      text,
    url          text,
    commenturl   text,
    notes        text,
    PRIMARY KEY (assignid, course)
);

CREATE TABLE grades (
    accesscode    text,
    assignid      integer,
    course        text,
    grade         text,
    egrade        text,
    partials      text,
    comment       text,
    tacomment     text,
    secretcomment text,
    PRIMARY KEY (accesscode, assignid, course)
);

CREATE TABLE customizedgrades (
    course       text,
    grade        text,
    points       double precision,
    PRIMARY KEY (course, grade)
);

CREATE TABLE performances (
    accesscode   text,
    course       text,
    average      text,
    finalgrade   text,
    remark       text,
    taremark     text,
    secretremark text,
    PRIMARY KEY (accesscode, course)
);

CREATE TABLE questions (
    qid          integer PRIMARY KEY,
    question     text,
    category     text,
    course       text
);

CREATE TABLE surveys (
    course       text,
    surveyname   text,
    qid          integer,
    question     text,
    category     text,
    PRIMARY KEY (course, surveyname, qid)
);

CREATE TABLE answers (
    course       text,
    surveyname   text,
    accesscode   text,
    qid          integer,
    answer       text,
    PRIMARY KEY (course, surveyname, accesscode, qid)
);

CREATE TABLE layouts (
    course       text,
    page         text,
    layoutname   text,
    file         text
);

CREATE TABLE quizzes (
    course       text,
    quizname     text,
    starttime    text,
    endtime      text,
    startyear    text,
    startmonth   text,
    startday     text,
    starthour    text,
    startmin     text,
    endyear      text,
    endmonth     text,
    endday       text,
    endhour      text,
    endmin       text,
    duration     text,
    points       text,
    publish      text,
    xslfile      text,
    settings     text,
    public       text,
    private      text,
    PRIMARY KEY (course, quizname)
);

CREATE TABLE xquestions (
    course       text,
    quizname     text,
    qid          integer,
    qtitle       text,
    category     text,
    type         text,
    points       integer,
    qtext        text,
    detail       text,
    option       text,
    PRIMARY KEY (course, quizname, qid)
);

CREATE TABLE xqbank (
    qid          integer PRIMARY KEY,
    category     text,
    qset         text,
    qtitle       text,
    type         text,
    points       integer,
    qtext        text,
    detail       text,
    option       text
);

CREATE TABLE xassignments (
    course       text,
    quizname     text,
    qid          integer,
    qtitle       text,
    category     text,
    type         text,
    points       integer,
    qtext        text,
    detail       text,
    option       text,
    PRIMARY KEY (course, quizname, qid)
);

CREATE TABLE exam_answers (
    course       text,
    quizname     text,
    accesscode   text,
    qid          integer,
    grade        integer,
    answer       text,
    PRIMARY KEY (course, quizname, accesscode, qid)
);

CREATE TABLE exam_grades (
    accesscode   text,
    course       text,
    quizname     text,
    grade        integer,
    PRIMARY KEY (course, quizname, accesscode)
);

-- layouts: the stylesheet (file, under LOCALDIR+HTDOCS) of each page of the x* servlets
-- layouts: quizzes, quiz questions and question bank
INSERT INTO layouts (course, page, layoutname, file) VALUES
    ('all', 'quizLIST', 'quizLIST', 'xsl/quizLIST.xsl'),
    ('all', 'quiz', 'quiz', 'xsl/quiz.xsl'),
    ('all', 'quizEDIT', 'quizEDIT', 'xsl/quizEDIT.xsl'),
    ('all', 'quizINCLUDE', 'quizINCLUDE', 'xsl/quizINCLUDE.xsl'),
    ('all', 'questionLIST', 'questionLIST', 'xsl/questionLIST.xsl'),
    ('all', 'questionMETA', 'questionMETA', 'xsl/questionMETA.xsl'),
    ('all', 'question', 'question', 'xsl/question.xsl'),
    ('all', 'questionEDIT_META', 'questionEDIT_META', 'xsl/questionEDIT_META.xsl'),
    ('all', 'qbSTORE', 'qbSTORE', 'xsl/qbSTORE.xsl'),
    ('all', 'qbLIST', 'qbLIST', 'xsl/qbLIST.xsl'),
    ('all', 'qbMETA', 'qbMETA', 'xsl/qbMETA.xsl'),
    ('all', 'qbQUESTION', 'qbQUESTION', 'xsl/qbQUESTION.xsl'),
    ('all', 'qbEDIT_META', 'qbEDIT_META', 'xsl/qbEDIT_META.xsl'),
    ('all', 'qbCOPY', 'qbCOPY', 'xsl/qbCOPY.xsl');

-- layouts: exams and quiz grading
INSERT INTO layouts (course, page, layoutname, file) VALUES
    ('all', 'quizEXAMLIST', 'quizEXAMLIST', 'xsl/quizEXAMLIST.xsl'),
    ('all', 'questionEXAMLIST', 'questionEXAMLIST', 'xsl/questionEXAMLIST.xsl'),
    ('all', 'quizEXAMTIME', 'quizEXAMTIME', 'xsl/quizEXAMTIME.xsl'),
    ('all', 'quizNOT', 'quizNOT', 'xsl/quizNOT.xsl'),
    ('all', 'quizEXAMGRADED', 'quizEXAMGRADED', 'xsl/quizEXAMGRADED.xsl'),
    ('all', 'quizQUESTIONSCORES-S', 'quizQUESTIONSCORES-S', 'xsl/quizQUESTIONSCORES-S.xsl'),
    ('all', 'questionGRADE', 'questionGRADE', 'xsl/questionGRADE.xsl'),
    ('all', 'qbGRADE', 'qbGRADE', 'xsl/qbGRADE.xsl'),
    ('all', 'questionSCORES-I', 'questionSCORES-I', 'xsl/questionSCORES-I.xsl'),
    ('all', 'quizRESULT', 'quizRESULT', 'xsl/quizRESULT.xsl'),
    ('all', 'questionANSWERS', 'questionANSWERS', 'xsl/questionANSWERS.xsl'),
    ('all', 'quizRESULTSTUDENTS', 'quizRESULTSTUDENTS', 'xsl/quizRESULTSTUDENTS.xsl'),
    ('all', 'quizGradeChanged', 'quizGradeChanged', 'src/main/webapp/HtdocsGrdSys/xsl/quizGradeChanged.xsl');
